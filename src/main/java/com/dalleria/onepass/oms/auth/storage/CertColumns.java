package com.dalleria.onepass.oms.auth.storage;

import android.database.Cursor;

import com.dalleria.onepass.oms.asm.context.FailAuthContext;
import com.dalleria.onepass.oms.auth.utility.crypto.CmsEnvelope;

/**
 * Column names and cursor readers for the AAID and certificate table.
 */
public class CertColumns {

    public static final String AAID_COLUMN = "aaid";
    public static final String SEQ_COLUMN = "seq";
    public static final String CERT_COLUMN = "cert";

    public static final String CERT_TABLE = "certtble";

    public static String getTableName() {
        return CmsEnvelope.decodeString("");
    }

    public static String getKeyName() {
        return FailAuthContext.xorDecode("");
    }

    /**
     * get AAID column
     * @return byte array representing aaid
     */
    public static byte[] readAaid(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(AAID_COLUMN));
    }

    /**
     * get certificate column
     * @return byte array representing certificate
     */
    public static byte[] readCert(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(CERT_COLUMN));
    }

    /**
     * get seq column
     * @return integer value of the seq column
     */
    public static int readSeq(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(SEQ_COLUMN));
    }
}
