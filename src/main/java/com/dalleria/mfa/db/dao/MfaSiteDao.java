package com.dalleria.mfa.db.dao;

public abstract class MfaSiteDao {
    public static String decodeSiteString(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
