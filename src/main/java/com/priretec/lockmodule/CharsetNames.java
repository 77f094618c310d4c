package com.priretec.lockmodule;

public class CharsetNames {
    public static String decodeString(String s) {
        return s;
    }
}
