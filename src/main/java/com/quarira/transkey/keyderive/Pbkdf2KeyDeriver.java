/*
 * Builds a deriver whose encryption and MAC keys come from two separate PBKDF2 runs over the same
 * password and cost. Each run takes its own salt, key size and key algorithm from overridable
 * protected getters, and Sha1Pbkdf2KeyDeriver overrides one of them to set the MAC algorithm. Each
 * init path replaces the cipher, the MAC and both keys together. cost records the derivation cost
 * only when the keys came from a password.
 */
package com.quarira.transkey.keyderive;

import com.quarira.transkey.PopupWindows;
import com.quarira.transkey.PatternStrings;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Pbkdf2KeyDeriver extends KeyDeriver {
    /**
     * -1 means the current keys did not come from a password. The field holds -1 at construction
     * and is set back to it by initFromBytes and setKeys.
     */
    private int cost = -1;

    protected String getCipherAlgorithm() {
        return PatternStrings.decodeString("");
    }

    @Override
    public void initFromBytes(byte[] key) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException {
        int encLen = getEncKeyBits() / 8;
        int macLen = getMacKeyBits() / 8;
        // The raw key must be exactly the encryption key bytes followed by the MAC key bytes. With
        // the 256-bit defaults that is 32 + 32 = 64 bytes, and the split comes at byte 32.
        if (key.length != encLen + macLen) {
            throw new InvalidKeySpecException(PopupWindows.decodeString(""));
        }
        this.cipher = Cipher.getInstance(getCipherAlgorithm());
        this.encKey = new SecretKeySpec(key, 0, encLen, getEncAlgorithm());
        this.mac = Mac.getInstance(getMacAlgorithm());
        this.macKey = new SecretKeySpec(key, encLen, macLen, getMacAlgorithm());
        this.cost = -1;
    }

    protected byte[] getMacSalt() {
        return new byte[0];
    }

    @Override
    public void setKeys(SecretKeySpec encKey, SecretKeySpec macKey) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException {
        this.cipher = Cipher.getInstance(getCipherAlgorithm());
        this.encKey = encKey;
        this.mac = Mac.getInstance(getMacAlgorithm());
        this.macKey = macKey;
        this.cost = -1;
    }

    @Override
    public void initFromPassword(String password, int cost) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException {
        this.cipher = Cipher.getInstance(getCipherAlgorithm());
        // The encryption key is derived first and the MAC key second, both at the same cost, so
        // the password is stretched twice.
        this.encKey = deriveKey(getPrfAlgorithm(), getEncAlgorithm(), password, getEncSalt(), cost, getEncKeyBits());
        this.mac = Mac.getInstance(getMacAlgorithm());
        this.macKey = deriveKey(getPrfAlgorithm(), getMacAlgorithm(), password, getMacSalt(), cost, getMacKeyBits());
        this.cost = cost;
    }

    // A cost below 32 is a log2 of the iteration count; a cost of 64 or more is the count itself.
    private static SecretKeySpec deriveKey(String prf, String keyAlgorithm, String password, byte[] salt, int cost, int keySizeInBits) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException {
        if (password.length() == 0) {
            throw new IllegalArgumentException(PatternStrings.decodeString(""));
        } else if (cost < 1 || (cost >= 32 && cost < 64)) {
            throw new IllegalArgumentException(PopupWindows.decodeString(""));
        } else {
            // keySizeInBits / 8 sets the PBKDF2 output length, so 256 bits yields a 32-byte key.
            return new SecretKeySpec(Pbkdf2.pbkdf2(prf, password.getBytes(PatternStrings.decodeString("")), salt, cost < 64 ? 1 << cost : cost, keySizeInBits / 8), keyAlgorithm);
        }
    }

    protected String getEncAlgorithm() {
        return PatternStrings.decodeString("");
    }

    protected byte[] getEncSalt() {
        return new byte[0];
    }

    @Override
    public KeyDeriver newInstance() {
        return new Pbkdf2KeyDeriver();
    }

    @Override
    public String getName() {
        return PopupWindows.decodeString("");
    }

    @Override
    public int getKeyLength() {
        // The defaults give (256 + 256) / 8 = 64, the same length initFromBytes demands.
        return (getEncKeyBits() + getMacKeyBits()) / 8;
    }

    @Override
    public boolean isAvailable() {
        // Probes whether the platform offers the cipher. On success it also stores that instance
        // in the shared cipher field.
        try {
            this.cipher = Cipher.getInstance(getCipherAlgorithm());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int getCost() {
        return this.cost;
    }

    protected int getEncKeyBits() {
        return 256;
    }

    protected String getMacAlgorithm() {
        return "";
    }

    protected int getMacKeyBits() {
        return 256;
    }

    protected String getPrfAlgorithm() {
        return "";
    }
}
