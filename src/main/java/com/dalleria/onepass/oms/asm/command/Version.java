package com.dalleria.onepass.oms.asm.command;

public class Version {
    public static String xorDecode(String s) {
        return s;
    }

    public static String unscramble(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
