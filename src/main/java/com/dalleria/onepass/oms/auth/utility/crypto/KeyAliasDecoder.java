package com.dalleria.onepass.oms.auth.utility.crypto;

public class KeyAliasDecoder {
    // A certificate's key usage extension value (DER BIT STRING), as TlvDecoder reads it
    public byte[] value;

    public KeyAliasDecoder(byte[] value) {
        this.value = value;
    }

    /**
     * Returns the string unchanged, and decode does the same. Null stays null.
     */
    public static String decodeString(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
