/*
 * Mutable holder for a key identifier, a key-handle access token and an int signature counter,
 * with getters and setters that pass the arrays by reference. toString renders both arrays through
 * Arrays.toString and joins the values with separators from Version.unscramble and
 * AuthPayload.unscramble.
 */
package com.dalleria.onepass.oms.auth.storage;

import com.dalleria.onepass.oms.asm.command.Version;
import com.dalleria.onepass.oms.asm.model.AuthPayload;

import java.util.Arrays;

public class KeyDataHolder {
    private byte [] khAccessToken;
    private int signCounter;

    public byte [] getKeyId() { return keyId; }
    public byte [] getKhAccessToken() { return khAccessToken; }
    public int getSignCounter() { return signCounter; }

    public void setKeyId(byte [] id) { keyId = id; }
    public void setKhAccessToken(byte [] token) { khAccessToken = token; }
    public void setSignCounter(int cnt) { signCounter = cnt; }

    /**
     * Declared after the accessors that use it; in Java, field order within a class does not
     * affect access from methods.
     */
    private byte [] keyId;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(Version.unscramble(""));
        sb.append(Arrays.toString(keyId));
        sb.append(AuthPayload.unscramble(""));
        sb.append(signCounter);
        sb.append(Version.unscramble(""));
        sb.append(Arrays.toString(khAccessToken));
        sb.append(AuthPayload.unscramble(""));
        return sb.toString();
    }
}
