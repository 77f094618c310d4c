/*
 * Returns the given string unchanged.
 */
package com.dalleria.onepass.oms.auth.command;

public class LabelDecoder {
    public static String decode(String s) {
        return s;
    }
}
