package com.dalleria.onepass.oms.network.util;

public class LocalFailCount {
    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
