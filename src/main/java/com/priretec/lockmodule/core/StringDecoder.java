/*
 * Passes strings through: decode returns its argument unchanged.
 */
package com.priretec.lockmodule.core;

public class StringDecoder {
    public static String decode(String s) {
        return s;
    }
}
