/*
 * Holds an ASM version as a pair of shorts, major and minor, which Gson fills field by field when
 * JSON is parsed.
 */
package com.dalleria.onepass.oms.asm.command;

/**
 * 버전 정보 (major, minor)
 */
public class Version {
    private short major;
    private short minor;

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
