package com.dalleria.onepass.common.logger;

public class OPLoggerSender {
    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
