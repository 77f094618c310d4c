package com.priretec.fido.client.process;

public class UAFProcessor {
    public static String decodeString(String s) {
        return s;
    }

    public static String decodeText(String s) {
        return s;
    }
}
