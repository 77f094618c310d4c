/*
 * decode returns its input string unchanged and performs no conversion.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

public class StringCodec {
    public static String decode(String s) {
        return s;
    }
}
