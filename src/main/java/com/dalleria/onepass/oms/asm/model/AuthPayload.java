/*
 * Holds one key record as a label and two byte arrays, with a toString that joins them around
 * separator text from decoder calls. It also carries a static character transform, which
 * AuthRegistrar applies to its log text.
 */
package com.dalleria.onepass.oms.asm.model;

import com.dalleria.onepass.oms.asm.context.FailAuthContext;
import com.dalleria.onepass.oms.auth.storage.PayloadRecord;

import java.util.Arrays;

public class AuthPayload {

    private String label;

    private byte[] keyHandle;

    private byte[] publicKey;

    public String getLabel() {
        return label;
    }

    public byte[] getKeyHandle() {
        return keyHandle;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setKeyHandle(byte[] keyHandle) {
        this.keyHandle = keyHandle;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    @Override
    public String toString() {
        // Inserting at index 0 of an empty builder acts as the first append. Each array is printed
        // element by element through Arrays.toString, which gives "null" for an unset array.
        return new StringBuilder().insert(0, PayloadRecord.decodeString("")).append(label).
                append(FailAuthContext.xorDecode("")).append(Arrays.toString(keyHandle)).
                append(PayloadRecord.decodeString("")).append(Arrays.toString(publicKey)).
                append(FailAuthContext.xorDecode("")).toString();
    }

    // Alternating XOR with 124 and 93, walking from the last character
    public static String unscramble(String string) {
        // Masks are applied counting from the end: for length 3, index 2 uses 124, index 1 uses 93
        // and index 0 uses 124, and the break stops an odd length after its last mask. Running the
        // result through again returns the input, an empty string gives an empty string, and a
        // null argument fails on length().
        final char[] tc = new char[string.length()];
        int i = string.length() - 1;
        while (i >= 0) {
            tc[i] = (char) (string.charAt(i) ^ 124);
            if (--i < 0) {
                break;
            }
            tc[i] = (char) (string.charAt(i) ^ 93);
            --i;
        }
        return new String(tc);
    }

}
