/*
 * K returns the string it is given, unchanged.
 */
package com.quarira.transkey;

public class ba {
    public static String K(String s) {
        return s;
    }
}
