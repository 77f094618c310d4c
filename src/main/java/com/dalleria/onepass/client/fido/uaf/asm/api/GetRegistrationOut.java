package com.dalleria.onepass.client.fido.uaf.asm.api;

public class GetRegistrationOut {

    private AppRegistration[] appRegs;

    public AppRegistration[] getAppRegs() {
        return appRegs;
    }

    /**
     * Decodes a string whose characters are XOR-ed alternately with two keys, starting from the end.
     */
    public static String decodeXorString(String encoded) {
        int encodedLen = encoded.length();
        char[] carray = new char[encodedLen];

        for(int i = encodedLen-1 ;  i >= 0; i--) {
            carray[i] = (char)(encoded.charAt(i) ^ 0x51);
            i--;
            if (i < 0)
                break;
            carray[i] = (char)(encoded.charAt(i) ^ 0x64);
        }
        return new String(carray);
    }

}
