/*
 * Names the columns of a row that stores image header fields (width, height, bit depth, color
 * type, compression, filter, interlace), keyed by aaid and seq, and reads them from an Android
 * Cursor positioned on a row. Width, height and seq are read with getInt, while the five
 * single-byte fields are stored as blobs and only their first byte is returned.
 */
package com.dalleria.onepass.oms.auth.storage;

import android.database.Cursor;

import com.dalleria.onepass.oms.asm.command.Transaction;
import com.dalleria.onepass.oms.asm.context.FailAuthContext;

public class PngHeaderColumns {

    public static final String COMPRESSION_COLUMN = "compression";
    public static final String BITDEPTH_COLUMN = "bitdepth";
    public static final String FILTER_COLUMN = "filter";
    public static final String INTERLACE_COLUMN = "interlace";
    public static final String COLORTYPE_COLUMN = "colortype";
    public static final String AAID_COLUMN = "aaid";
    public static final String WIDTH_COLUMN = "width";
    public static final String HEIGHT_COLUMN = "height";
    public static final String EMPTY_VALUE = "";
    public static final String SEQ_COLUMN = "seq";

    public static String getKeyName() {
        return FailAuthContext.xorDecode("");
    }

    public static String getTableName() {
        // Passes the EMPTY_VALUE constant to the decoder rather than a literal, so changing that
        // constant also changes the table name returned here.
        return Transaction.decodeXor(EMPTY_VALUE);
    }

    public static int readSeq(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(SEQ_COLUMN));
    }

    public static int readWidth(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(WIDTH_COLUMN));
    }

    public static int readHeight(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(HEIGHT_COLUMN));
    }

    /**
     * Takes element 0 of the blob, so a stored empty blob throws ArrayIndexOutOfBoundsException
     * and a null blob throws NullPointerException; any bytes after the first are ignored.
     */
    public static byte readBitDepth(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(BITDEPTH_COLUMN))[0];
    }

    public static byte readColorType(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(COLORTYPE_COLUMN))[0];
    }

    public static byte readCompression(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(COMPRESSION_COLUMN))[0];
    }

    public static byte readFilter(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(FILTER_COLUMN))[0];
    }

    public static byte readInterlace(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(INTERLACE_COLUMN))[0];
    }

    public static byte[] readAaid(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(AAID_COLUMN));
    }
}
