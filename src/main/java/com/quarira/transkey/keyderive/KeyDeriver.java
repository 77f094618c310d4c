/*
 * Defines the common shape of a key deriver: subclasses fill the shared cipher, MAC and two key
 * fields from a password and cost, from raw key bytes, or from two ready key specs. They also
 * report their name, key length and last cost. A static helper turns an encoded string back into
 * text for messages and names, and other classes in the package call it.
 */
package com.quarira.transkey.keyderive;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class KeyDeriver {
    // Walks the string from the end, XOR-ing characters alternately with 0x72 and 0x0e.
    public static String decodeString(String encodedString) {
        char[] retval = new char[encodedString.length()];
        // For a length of 3, index 2 uses 0x72, index 1 uses 0x0e and index 0 uses 0x72 again. The
        // inner decrement and the loop's own decrement step two places per pass, and the break
        // stops an odd-length string before it reads index -1.
        for (int i = retval.length - 1; i >= 0; i--) {
            retval[i] = (char) (encodedString.charAt(i) ^ 0x72);
            i--;
            if (i < 0) {
                break;
            }
            retval[i] = (char) (encodedString.charAt(i) ^ 0x0e);
        }
        return new String(retval);
    }

    /**
     * The cipher and MAC are fetched again on each init or setKeys call in the subclasses shown,
     * and the two key specs are replaced in the same call.
     */
    protected Mac mac;
    protected SecretKeySpec macKey;
    protected Cipher cipher;
    protected SecretKeySpec encKey;

    public abstract int getCost();

    public abstract int getKeyLength();

    public abstract String getName();

    public abstract void initFromBytes(byte[] key) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException;

    /**
     * The implementations check and interpret the cost. getCost reports it after this call, and
     * reports -1 after the other two init paths.
     */
    public abstract void initFromPassword(String password, int cost) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException;

    public abstract boolean isAvailable();

    /**
     * Each subclass shown returns a new, uninitialised object of its own class.
     */
    public abstract KeyDeriver newInstance();

    public abstract void setKeys(SecretKeySpec encKey, SecretKeySpec macKey) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException;
}
