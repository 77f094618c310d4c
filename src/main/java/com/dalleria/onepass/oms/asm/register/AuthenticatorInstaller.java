package com.dalleria.onepass.oms.asm.register;

public class AuthenticatorInstaller {
    public static String decodeString(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
