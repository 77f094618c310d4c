package com.dalleria.onepass.oms.auth.storage;

import android.database.Cursor;

import com.dalleria.onepass.oms.asm.command.AuthenticateOut;
import com.dalleria.onepass.oms.auth.utility.crypto.KeyAliasDecoder;

/**
 * Column names and cursor readers for the authenticator key info.
 */
public class KeyInfoColumns {

    public static final String AAID_COLUMN = "aaid";
    public static final String KEY_ID_COLUMN = "keyid";
    public static final String KH_ACCESS_TOKEN_COLUMN = "khaccesstoken";
    public static final String SIGN_COUNTER_COLUMN = "signcounter";

    public static final String KEY_INFO_TABLE = "keyinfotbl";

    public static String getTableName() {
        return AuthenticateOut.xorDecode("");
    }

    public static String getColumnPrefix() {
        return KeyAliasDecoder.decodeString("");
    }

    /**
     * parse AAID column value from cursor.
     * @return byte array representing AAID
     */
    public static byte[] readAaid(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(AAID_COLUMN));
    }

    /**
     * parse key ID column value from cursor
     * @return byte array representing key ID column
     */
    public static byte[] readKeyId(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(KEY_ID_COLUMN));
    }

    /**
     * parse KH access token column value from cursor
     * @return byte array representing access token
     */
    public static byte[] readKhAccessToken(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(KH_ACCESS_TOKEN_COLUMN));
    }

    /**
     * parse sign counter column value from cursor
     * @return integer value representing counter
     */
    public static int readSignCounter(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(SIGN_COUNTER_COLUMN));
    }
}
