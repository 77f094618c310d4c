/*
 * Stores and looks up pattern records through one of two back ends chosen at construction: a file
 * store under the app's data directory when the mode equals the file mode, or a database store for
 * any other mode value. Each public method checks storeMode and forwards to whichever store was
 * created, so exactly one of dbStore and fileStore is non-null and the other is never used.
 * Lookups, checks and deletes by name work only with the database store; in file mode they return
 * null or false. updatePattern combines getPattern, savePattern and deletePattern to move a record
 * under a new session tag.
 */
package com.priretec.lockmodule.core;

import android.content.Context;

import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.api.PatternManager;
import com.priretec.lockmodule.model.PatternData;
import com.dalleria.onepass.common.logger.OnePassLogger;

public class PatternInfoHelper {

    private Context context;
    /**
     * Set once in the constructor and read by every method to pick the store: the file mode routes
     * to fileStore and every other value to dbStore.
     */
    private int storeMode;
    private PatternDbStore dbStore;
    private PatternFileStore fileStore;
    /**
     * Starting value of storeMode, replaced by the constructor's mode argument before any store is
     * created.
     */
    private static int defaultMode = PatternDesign.MODE_DB;
    private static int fileMode = PatternDesign.MODE_FILE;
    private static final String TAG = "PatternInfoHelper";

    /**
     * Built from the parent of the app's files directory plus the given name; only the file store
     * receives it.
     */
    private String storagePath;

    public PatternInfoHelper(Context context, String name, int mode) {
        this.storeMode = defaultMode;
        this.dbStore = null;
        this.fileStore = null;

        OnePassLogger.d(TAG, "PatternInfoHelper", PatternManager.decodeString(""));
        OnePassLogger.i(TAG, "PatternInfoHelper", PatternProcessor.xorDecode("") + name);
        OnePassLogger.i(TAG, "PatternInfoHelper", PatternManager.decodeString("") + mode);

        this.context = context;

        this.storeMode = mode;

        // The path is computed in both modes, although only the file-mode branch passes it on.
        storagePath = context.getFilesDir().getParent() + PatternProcessor.xorDecode("") + name;

        // A mode equal to fileMode creates the file store; any other value, not only the database
        // constant, falls through to the database store.
        if (this.storeMode == fileMode) {
            fileStore = new PatternFileStore(storagePath);
        } else {
            dbStore = new PatternDbStore(this.context);
        }
        OnePassLogger.d(TAG, "PatternInfoHelper", PatternManager.decodeString(""));
    }

    public PatternData getPattern(int index) {
        OnePassLogger.d(TAG, PatternProcessor.xorDecode(""), PatternManager.decodeString(""));
        OnePassLogger.i(TAG, PatternProcessor.xorDecode(""), PatternManager.decodeString("") + index);

        // Negative indexes are rejected here before reaching either store, so this method only
        // asks a store for index 0 or above.
        if (index < 0) {
            OnePassLogger.i(TAG, PatternProcessor.xorDecode(""), PatternManager.decodeString(""));
            OnePassLogger.d(TAG, PatternProcessor.xorDecode(""), PatternManager.decodeString(""));
            return null;
        }

        PatternData pd = null;

        if (this.storeMode == fileMode) {
            pd = fileStore.loadPattern(index);
        } else {
            pd = dbStore.loadPattern(index);
        }
        OnePassLogger.d(TAG, PatternProcessor.xorDecode(""), PatternManager.decodeString(""));
        return pd;
    }

    public PatternData getPatternByName(String name) {
        OnePassLogger.d(TAG, PatternProcessor.xorDecode(""), PatternManager.decodeString(""));
        // A null or empty name returns null without any store lookup.
        if (name == null || name.isEmpty()) {
            OnePassLogger.w(TAG, PatternProcessor.xorDecode(""), PatternManager.decodeString(""));
            OnePassLogger.d(TAG, PatternProcessor.xorDecode(""), PatternManager.decodeString(""));
            return null;
        }

        PatternData patternData = null;
        OnePassLogger.i(TAG, PatternProcessor.xorDecode(""), PatternManager.decodeString("") + name);
        // Only the database store is asked for names, so in file mode this always returns null.
        if (storeMode != fileMode) {
            patternData = dbStore.loadPatternByName(name);
        }
        OnePassLogger.d(TAG, PatternProcessor.xorDecode(""), PatternManager.decodeString(""));
        return patternData;
    }

    public int getPatternCount() {
        OnePassLogger.d(TAG, PatternProcessor.xorDecode(""), PatternManager.decodeString(""));
        int count = storeMode == fileMode ? fileStore.size() : dbStore.getCount();
        OnePassLogger.d(TAG, PatternProcessor.xorDecode(""), PatternManager.decodeString(""));
        return count;
    }

    public boolean hasPattern(int index) {
        OnePassLogger.d(TAG, PatternManager.decodeString(""), PatternProcessor.xorDecode(""));
        OnePassLogger.i(TAG, PatternManager.decodeString(""), PatternProcessor.xorDecode("") + index);

        // In file mode existence is tested by loading the record and checking it for null; unlike
        // getPattern, a negative index is passed straight to the store.
        boolean result = storeMode == fileMode ? fileStore.loadPattern(index) != null : dbStore.hasPattern(index);
        OnePassLogger.i(TAG, PatternManager.decodeString(""), PatternProcessor.xorDecode("") + result);
        OnePassLogger.d(TAG, PatternManager.decodeString(""), PatternProcessor.xorDecode(""));
        return result;
    }

    public boolean hasPatternByName(String name) {
        OnePassLogger.d(TAG, PatternProcessor.xorDecode(""), PatternManager.decodeString(""));
        OnePassLogger.i(TAG, PatternProcessor.xorDecode(""), PatternManager.decodeString("") + name);
        boolean result = false;
        // Name checks are database-only, so file mode always reports false; the name is passed on
        // without the null or empty check the other by-name methods make.
        if (storeMode != fileMode) {
            result = dbStore.hasPatternByName(name);
        }
        OnePassLogger.i(TAG, PatternProcessor.xorDecode(""), PatternManager.decodeString("") + result);
        OnePassLogger.d(TAG, PatternProcessor.xorDecode(""), PatternManager.decodeString(""));
        return result;
    }

    public boolean savePattern(PatternData data) {
        OnePassLogger.d(TAG, PatternProcessor.xorDecode(""), PatternManager.decodeString(""));
        // A null record returns false without touching a store; otherwise the chosen store's own
        // result is returned.
        if (data == null || data.equals("")) {
            OnePassLogger.w(TAG, PatternProcessor.xorDecode(""), PatternManager.decodeString(""));
            OnePassLogger.d(TAG, PatternProcessor.xorDecode(""), PatternManager.decodeString(""));
            return false;
        }
        boolean result = storeMode == fileMode ? fileStore.savePattern(data) : dbStore.savePattern(data);
        OnePassLogger.d(TAG, PatternProcessor.xorDecode(""), PatternManager.decodeString(""));
        return result;
    }

    public boolean deletePattern(int index) {
        OnePassLogger.d(TAG, PatternManager.decodeString(""), PatternProcessor.xorDecode(""));
        OnePassLogger.i(TAG, PatternManager.decodeString(""), PatternProcessor.xorDecode("") + index);
        // A negative index returns false before either store is asked to remove anything.
        if (index < 0) {
            OnePassLogger.d(TAG, PatternManager.decodeString(""), PatternProcessor.xorDecode(""));
            OnePassLogger.d(TAG, PatternManager.decodeString(""), PatternProcessor.xorDecode(""));
            return false;
        }

        boolean result = storeMode == fileMode ? fileStore.removePattern(index) : dbStore.removePattern(index);
        OnePassLogger.i(TAG, PatternManager.decodeString(""), PatternProcessor.xorDecode("") + result);
        OnePassLogger.d(TAG, PatternManager.decodeString(""), PatternProcessor.xorDecode(""));
        return result;
    }

    public boolean deletePatternByName(String name) {
        OnePassLogger.d(TAG, PatternManager.decodeString(""), PatternProcessor.xorDecode(""));
        if (name == null || name.isEmpty()) {
            OnePassLogger.w(TAG, PatternManager.decodeString(""), PatternProcessor.xorDecode("") + name);
            OnePassLogger.d(TAG, PatternManager.decodeString(""), PatternProcessor.xorDecode(""));
            return false;
        }
        boolean result = false;
        OnePassLogger.i(TAG, PatternManager.decodeString(""), PatternProcessor.xorDecode("") + name);
        // Deleting by name is database-only, so file mode returns false.
        if (storeMode != fileMode) {
            result = dbStore.removePatternByName(name);
        }
        OnePassLogger.i(TAG, PatternManager.decodeString(""), PatternProcessor.xorDecode("") + result);
        OnePassLogger.d(TAG, PatternManager.decodeString(""), PatternProcessor.xorDecode(""));
        return result;
    }

    public void clearPatterns() {
        OnePassLogger.d(TAG, PatternProcessor.xorDecode(""), PatternManager.decodeString(""));
        // Any exception from clearing is logged and swallowed, so callers get no signal that the
        // clear failed.
        try {
            if (storeMode == fileMode)
                fileStore.clearPatterns();
            else
                dbStore.clearAll();
        } catch (Exception ex) {
            OnePassLogger.e(TAG, PatternProcessor.xorDecode(""), PatternManager.decodeString("") + ex.getMessage());
        }
        OnePassLogger.d(TAG, PatternProcessor.xorDecode(""), PatternManager.decodeString(""));
    }

    public void updatePattern(int index, String newTag) {
        OnePassLogger.d(TAG, PatternManager.decodeString(""), PatternProcessor.xorDecode(""));
        OnePassLogger.i(TAG, PatternManager.decodeString(""), PatternProcessor.xorDecode("") + index);
        OnePassLogger.i(TAG, PatternManager.decodeString(""), PatternProcessor.xorDecode("") + newTag);

        // The record is saved with its index reset to -1 first, and the entry at the old index is
        // deleted only when that save returns true, so a failed save leaves the original in place.
        // A missing or negative index makes getPattern return null and nothing changes; the delete
        // result is ignored.
        PatternData data = getPattern(index);
        if (data != null) {
            data.setIndex(-1);
            data.setSessionTag(newTag);
            if (savePattern(data))
                deletePattern(index);
        }

        OnePassLogger.d(TAG, PatternManager.decodeString(""), PatternProcessor.xorDecode(""));
    }

}
