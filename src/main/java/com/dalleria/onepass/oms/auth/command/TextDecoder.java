/*
 * Returns the given string unchanged.
 */
package com.dalleria.onepass.oms.auth.command;

public class TextDecoder {
    public static String decode(String s) {
        return s;
    }
}
