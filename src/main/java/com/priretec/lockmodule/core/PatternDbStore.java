/*
 * Stores PatternData rows in the PATTERN_INFO table of the DatabaseHelper SQLite database, keyed
 * by index or by the ID column. Saves run as a single insert-or-replace inside a transaction, so a
 * row that conflicts on a unique key is replaced, not duplicated. Loads map the first matching row
 * into PatternData by COLUMNS order. Errors are logged and turned into false, null or 0, so no
 * exception leaves these methods.
 */
package com.priretec.lockmodule.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.priretec.lockmodule.model.PatternData;
import com.dalleria.onepass.common.logger.OnePassLogger;

/**
 * 패턴 데이터 DB 저장소 (DatabaseHelper)
 */
class PatternDbStore {
    private static final String logTag = "PatternDbStore";
    private static final String TABLE = "PATTERN_INFO";
    /**
     * The order here must match the cursor positions 0 to 8 read in load.
     */
    private static final String[] COLUMNS = {
            PatternData.KEY_INDEX, PatternData.KEY_ID, PatternData.KEY_HASH, PatternData.KEY_SR,
            PatternData.KEY_WRONG, PatternData.KEY_TIME,
            PatternData.KEY_RESOLVE1, PatternData.KEY_RESOLVE2, PatternData.KEY_RESOLVE3
    };

    private final DatabaseHelper dbHelper;

    PatternDbStore(Context context) {
        this.dbHelper = new DatabaseHelper(context);
    }

    /**
     * 패턴 데이터 저장 (같은 인덱스는 교체)
     *
     * @param pattern 저장하고자 하는 패턴 데이터
     * @return 저장 성공 여부
     */
    boolean savePattern(PatternData pattern) {
        if (pattern == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        // A negative index is left out of the values, so the table definition decides that
        // column's value.
        if (pattern.getIndex() >= 0) {
            values.put(PatternData.KEY_INDEX, pattern.getIndex());
        }
        values.put(PatternData.KEY_ID, pattern.getSessionTag());
        values.put(PatternData.KEY_HASH, pattern.getHash());
        values.put(PatternData.KEY_SR, pattern.getSr());
        values.put(PatternData.KEY_WRONG, pattern.getWrongCount());
        values.put(PatternData.KEY_TIME, pattern.getTime());
        values.put(PatternData.KEY_RESOLVE1, pattern.getResolve1());
        values.put(PatternData.KEY_RESOLVE2, pattern.getResolve2());
        values.put(PatternData.KEY_RESOLVE3, pattern.getResolve3());

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Begins a transaction with a TransactionListener bound to this store.
            db.beginTransactionWithListener(new TransactionListener(this));
            try {
                // With CONFLICT_REPLACE, SQLite deletes a row that clashes on a unique or primary
                // key and then inserts the new one; a failure returns -1.
                long row = db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (row < 0) {
                    OnePassLogger.e(logTag, "savePattern", ErrorMessages.errInsertData);
                    // Returning before setTransactionSuccessful makes endTransaction roll the
                    // insert back.
                    return false;
                }
                db.setTransactionSuccessful();
                return true;
            } finally {
                // The transaction is ended on every path; it commits only if
                // setTransactionSuccessful ran.
                db.endTransaction();
            }
        } catch (Exception e) {
            OnePassLogger.e(logTag, "savePattern", ErrorMessages.errInsertData + " " + e.getMessage());
            return false;
        }
    }

    PatternData loadPattern(int index) {
        // The value goes in as a selection argument, never into the SQL text.
        return load(PatternData.KEY_INDEX + " = ?", String.valueOf(index));
    }

    PatternData loadPatternByName(String name) {
        return load(PatternData.KEY_ID + " = ?", name);
    }

    boolean hasPattern(int index) {
        // A read error also gives false, the same as a missing row.
        return loadPattern(index) != null;
    }

    boolean hasPatternByName(String name) {
        return loadPatternByName(name) != null;
    }

    int getCount() {
        try {
            // A failure gives 0, which cannot be told apart from an empty table.
            return (int) DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), TABLE);
        } catch (Exception e) {
            OnePassLogger.e(logTag, "getCount", ErrorMessages.errOpenSql + " " + e.getMessage());
            return 0;
        }
    }

    boolean removePattern(int index) {
        return delete(PatternData.KEY_INDEX + " = ?", new String[]{String.valueOf(index)});
    }

    boolean removePatternByName(String name) {
        return delete(PatternData.KEY_ID + " = ?", new String[]{name});
    }

    /**
     * 저장된 패턴 데이터 전체 삭제
     */
    boolean clearAll() {
        // A null where clause deletes every row.
        return delete(null, null);
    }

    /**
     * Returns true even when no row matched, for example removePattern(3) when row 3 does not
     * exist; only an exception gives false.
     */
    private boolean delete(String where, String[] args) {
        try {
            dbHelper.getWritableDatabase().delete(TABLE, where, args);
            return true;
        } catch (Exception e) {
            OnePassLogger.e(logTag, "delete", ErrorMessages.errDeleteData + " " + e.getMessage());
            return false;
        }
    }

    /**
     * Reads only the first matching row and closes the cursor in finally, even after an exception.
     */
    private PatternData load(String where, String arg) {
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().query(TABLE, COLUMNS, where, new String[]{arg},
                    null, null, null);
            // No matching row gives null.
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new PatternData(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getInt(4), cursor.getString(5),
                    cursor.getString(6), cursor.getString(7), cursor.getString(8));
        } catch (Exception e) {
            OnePassLogger.e(logTag, "load", ErrorMessages.errOpenSql + " " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
