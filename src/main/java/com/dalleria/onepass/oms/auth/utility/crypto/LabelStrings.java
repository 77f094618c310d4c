package com.dalleria.onepass.oms.auth.utility.crypto;

public class LabelStrings {
    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
