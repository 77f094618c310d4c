/*
 * Holds one stored pattern record: its index, session tag, hash and salt, wrong-attempt count,
 * time and three resolve strings. It can turn the record into a JSON object under the KEY_
 * constants, or into a readable string. Hash and salt are kept in StringBuffers that the setters
 * refill in place, so maskBuffers overwrites whatever they currently hold with 'A'.
 */
package com.priretec.lockmodule.model;

import com.priretec.lockmodule.core.PatternFileStore;
import com.dalleria.onepass.pattern.m.PatternResultKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class PatternData {
    public static final String KEY_INDEX = "PATTERN_INDEX";
    public static final String KEY_ID = "PATTERN_ID";
    public static final String KEY_HASH = "PATTERN_HASH";
    public static final String KEY_SR = "PATTERN_SR";
    public static final String KEY_WRONG = "PATTERN_WRONG";
    public static final String KEY_TIME = "PATTERN_TIME";
    public static final String KEY_RESOLVE1 = "PATTERN_RESOLVE1";
    public static final String KEY_RESOLVE2 = "PATTERN_RESOLVE2";
    public static final String KEY_RESOLVE3 = "PATTERN_RESOLVE3";
    /**
     * Both buffers are created once in the constructor and never reassigned; setters and
     * maskBuffers change their characters in place.
     */
    private StringBuffer hashData;
    private StringBuffer srData;
    private int index = -1;
    private int wrongCount;
    private String resolve1;
    private String resolve2;
    private String resolve3;
    private String time;

    private String sessionTag;

    /**
     * hashData and saltData must be non-null, because StringBuffer(String) throws
     * NullPointerException on null; the other strings may be null.
     */
    public PatternData(int index, String sessionTag, String hashData, String saltData, int wrongCount, String time, String resolve1, String resolve2, String resolve3) {
        this.index = index;
        this.srData = new StringBuffer(saltData);
        this.hashData = new StringBuffer(hashData);
        this.wrongCount = wrongCount;
        this.time = time;
        this.resolve1 = resolve1;
        this.resolve2 = resolve2;
        this.resolve3 = resolve3;
        this.sessionTag = sessionTag;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getSr() {
        return this.srData.toString();
    }

    public void setSr(String srData) {
        // Truncating to zero and then appending reuses the existing buffer, so a later maskBuffers
        // still reaches the new value; a null argument is appended as the text "null".
        this.srData.setLength(0);
        this.srData.append(srData);
    }

    public String getHash() {
        return this.hashData.toString();
    }

    public void setHash(String hashData) {
        this.hashData.setLength(0);
        this.hashData.append(hashData);
    }

    public int getWrongCount() {
        return this.wrongCount;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }

    public String getResolve1() {
        return this.resolve1;
    }

    public void setResolve1(String resolve) {
        this.resolve1 = resolve;
    }

    public String getResolve2() {
        return this.resolve2;
    }

    public void setResolve2(String resolve) {
        this.resolve2 = resolve;
    }

    public String getResolve3() {
        return this.resolve3;
    }

    public void setResolve3(String resolve) {
        this.resolve3 = resolve;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Every character becomes 'A' but the length is kept, so getSr and getHash then return runs of
     * 'A' as long as the old values; for example, a 5-character salt reads AAAAA.
     */
    public void maskBuffers() {
        for (int i = 0; i < this.srData.length(); i++) {
            this.srData.setCharAt(i, 'A');
        }
        for (int i2 = 0; i2 < this.hashData.length(); i2++) {
            this.hashData.setCharAt(i2, 'A');
        }
    }

    public void setSessionTag(String sessionTag) {
        this.sessionTag = sessionTag;
    }

    public String getSessionTag() {
        return this.sessionTag;
    }

    @Override
    public String toString() {
        // Appends each field after a separator decoded by PatternFileStore or PatternResultKeys,
        // in turn: index, salt, hash, wrong count, resolve1 to resolve3, time, session tag. Each
        // string field from resolve1 onward gets a closing quote, and a brace ends the text.
        StringBuilder sb = new StringBuilder();
        sb.insert(0, PatternFileStore.decodeString(""));
        sb.append(this.index);
        sb.append(PatternResultKeys.xorDecodeString(""));
        sb.append((Object) this.srData);
        sb.append(PatternFileStore.decodeString(""));
        sb.append((Object) this.hashData);
        sb.append(PatternResultKeys.xorDecodeString(""));
        sb.append(this.wrongCount);
        sb.append(PatternFileStore.decodeString(""));
        sb.append(this.resolve1);
        sb.append('\'');
        sb.append(PatternResultKeys.xorDecodeString(""));
        sb.append(this.resolve2);
        sb.append('\'');
        sb.append(PatternFileStore.decodeString(""));
        sb.append(this.resolve3);
        sb.append('\'');
        sb.append(PatternResultKeys.xorDecodeString(""));
        sb.append(this.time);
        sb.append('\'');
        sb.append(PatternFileStore.decodeString(""));
        sb.append(this.sessionTag);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        // A JSONException is only printed, so the caller gets the object holding whatever keys
        // were put before the failure; a null string field, such as an unset resolve value, leaves
        // its key absent, because JSONObject.put removes a key given null.
        try {
            object.put(KEY_INDEX, this.index);
            object.put(KEY_ID, this.sessionTag);
            // The buffers themselves are put here, not their toString results.
            object.put(KEY_HASH, this.hashData);
            object.put(KEY_SR, this.srData);
            object.put(KEY_WRONG, this.wrongCount);
            object.put(KEY_TIME, this.time);
            object.put(KEY_RESOLVE1, this.resolve1);
            object.put(KEY_RESOLVE2, this.resolve2);
            object.put(KEY_RESOLVE3, this.resolve3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
