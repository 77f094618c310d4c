/*
 * All three methods hand their argument back unchanged; none transforms the string.
 */
package com.quarira.transkey;

public class PatternStrings {
    public static String getString(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
