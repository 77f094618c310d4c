package com.dalleria.onepass.oms.auth.storage;

import android.database.Cursor;

import com.dalleria.onepass.oms.asm.command.Version;
import com.dalleria.onepass.oms.auth.message.ErrorMessages;

/**
 * This class defines the token information columns of the authenticator.
 */
public class TokenColumns {

    public static final String AAID_COLUMN = "aaid";
    public static final String PASSCODE_COLUMN = "passcode";
    public static final String USER_VERIFY_COLUMN = "userverify";
    public static final String TOKEN_CREATION_TIME_COLUMN = "tokencreationtime";
    public static final String TOKEN_LIFETIME_COLUMN = "tokenlifetime";
    public static final String TOKEN_VALUE_COLUMN = "tokenvalue";

    public static final String CONFIG_TABLE = "configtble";

    public static String getTableName() {
        return ErrorMessages.decodeString("");
    }

    public static String getVersionName() {
        return Version.xorDecode("");
    }

    public static int getVerifiedValue() {
        return 1;
    }

    public static int getUnverifiedValue() {
        return 0;
    }

    /**
     * aaid column value
     * @return  byte array as aaid
     */
    public static byte[] readAaid(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(AAID_COLUMN));
    }

    /**
     * passcode column value
     * @return byte array representing passcode
     */
    public static byte[] readPasscode(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(PASSCODE_COLUMN));
    }

    /**
     * token value column
     * @return byte array representing token value
     */
    public static byte[] readTokenValue(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(TOKEN_VALUE_COLUMN));
    }

    /**
     * token creation time column
     * @return long value representing token creation time
     */
    public static long readCreationTime(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex(TOKEN_CREATION_TIME_COLUMN));
    }

    /**
     * token lifetime column
     * @return integer value representing token lifetime
     */
    public static int readLifetime(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(TOKEN_LIFETIME_COLUMN));
    }

    /**
     * user verify column
     * @return integer value representing verification state
     */
    public static int readUserVerify(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(USER_VERIFY_COLUMN));
    }
}
