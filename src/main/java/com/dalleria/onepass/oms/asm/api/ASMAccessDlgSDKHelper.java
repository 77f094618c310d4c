package com.dalleria.onepass.oms.asm.api;

public class ASMAccessDlgSDKHelper {
    public static String e(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
