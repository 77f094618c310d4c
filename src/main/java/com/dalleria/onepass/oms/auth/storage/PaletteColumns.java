/*
 * Defines column names and static readers for rows holding an aaid, a seq and three short-valued
 * fields. Each reader looks up the column index by name on the caller's Cursor and reads the
 * current row, so the cursor must already be positioned on a row and its query must select that
 * column.
 */
package com.dalleria.onepass.oms.auth.storage;

import android.database.Cursor;

import com.dalleria.onepass.oms.asm.command.DeregisterIn;
import com.dalleria.onepass.oms.auth.utility.crypto.SecureSession2;

public class PaletteColumns {
    public static final String AAID_COLUMN = "aaid";
    public static final String SEQ_COLUMN = "seq";
    public static final String SLOT_COLUMN = "";
    public static final String PRIORITY_COLUMN = "";
    public static final String FLAGS_COLUMN = "";
    public static final String PALETTE_TABLE = "pallettetbl";

    public static String getTableName() {
        return DeregisterIn.xorDecode("");
    }

    public static String getKeyName() {
        return SecureSession2.xorDecode("");
    }

    /**
     * getColumnIndex returns -1 when the query did not select the aaid column, and the blob read
     * then gets no valid column.
     */
    public static byte[] readAaid(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(AAID_COLUMN));
    }

    public static short readSlot(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(SLOT_COLUMN));
    }

    public static short readPriority(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(PRIORITY_COLUMN));
    }

    public static short readFlags(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(FLAGS_COLUMN));
    }

    public static int readSeq(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(SEQ_COLUMN));
    }
}
