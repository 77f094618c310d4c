package com.dalleria.onepass.oms.auth.message;

public class ErrorMessages {
    public static String decodeString(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
