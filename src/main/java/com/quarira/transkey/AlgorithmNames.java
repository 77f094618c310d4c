/*
 * Both methods return their argument unchanged; no decoding is done.
 */
package com.quarira.transkey;

public class AlgorithmNames {
    public static String decodeString(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
