/*
 * Getter-only result of an authenticate call, plus a static helper that XORs each char with one of
 * two keys, alternating from the end.
 */
package com.dalleria.onepass.client.fido.uaf.asm.api;

public class AuthenticateOut {
    private String assertionScheme;
    private String assertion;

    public String getAssertion() {
        return assertion;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    /**
     * Decodes a string whose characters are XOR-ed alternately with two keys, starting from the end.
     */
    public static String decodeXorString(String encoded) {
        int encodedLen = encoded.length();
        char[] carray = new char[encodedLen];

        // The last char takes the first key: for length 3, indexes 2, 1, 0 use 0x3F, 0x3D, 0x3F.
        for(int i = encodedLen -1 ;  i >= 0; i--) {
            carray[i] = (char)(encoded.charAt(i) ^ 0x3F);
            i--;
            // Odd lengths stop here after index 0; even lengths stop at the loop test.
            if (i < 0)
                break;
            carray[i] = (char)(encoded.charAt(i) ^ 0x3D);
        }
        return new String(carray);
    }

}
