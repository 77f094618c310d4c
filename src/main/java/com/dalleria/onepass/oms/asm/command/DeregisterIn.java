package com.dalleria.onepass.oms.asm.command;

public class DeregisterIn {
    public static String e_4(String s) {
        return s;
    }

    public static String xorDecode(String s) {
        return s;
    }

    public static String decodeText(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
