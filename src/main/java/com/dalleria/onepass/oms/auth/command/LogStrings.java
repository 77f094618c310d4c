/*
 * Each of the three methods returns its argument unchanged.
 */
package com.dalleria.onepass.oms.auth.command;

public class LogStrings {
    public static String decode(String s) {
        return s;
    }

    public static String get(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
