/*
 * Both methods return their argument unchanged, null included.
 */
package com.quarira.transkey.util;

public class StringDecoder {
    public static String decodeString(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
