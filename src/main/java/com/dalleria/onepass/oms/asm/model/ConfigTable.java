/*
 * Names a configuration table and its authindex column, offers three accessors that return decoded
 * strings, and reads the stored authentication index as a short from a cursor positioned on a row.
 */
package com.dalleria.onepass.oms.asm.model;

import android.database.Cursor;

import com.dalleria.onepass.oms.network.util.LocalFailCount;

public class ConfigTable {

    public final static String CONFIG_TABLE   = "configtbl";

    public final static String AUTH_INDEX  = "authindex";

    public static String getFailCountKey() {
        return LocalFailCount.decode("");
    }

    public static String getFailCountTag() {
        return LocalFailCount.decode("");
    }

    public static String getFailCountLabel() {
        return LocalFailCount.decode("");
    }

    public static short getAuthIndex(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(AUTH_INDEX));
    }

}
