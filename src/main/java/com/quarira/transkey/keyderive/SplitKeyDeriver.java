/*
 * Builds a deriver that runs PBKDF2 once per password and cuts the output into an encryption key
 * and a MAC key. It can instead take those keys from a raw byte array or from ready key specs. The
 * PRF, cipher, key algorithms, salt and key sizes come from protected getters that subclasses
 * override, as Sha1SplitKeyDeriver does for the MAC algorithm. Each init path replaces the cipher,
 * the MAC and both keys together. cost keeps the password cost, or -1 otherwise.
 */
package com.quarira.transkey.keyderive;

import com.quarira.transkey.Utils;
import com.quarira.transkey.util.StringDecoder;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SplitKeyDeriver extends KeyDeriver {
    /**
     * Holds -1 unless the current keys came from initFromPassword.
     */
    protected int cost = -1;

    @Override
    public void initFromBytes(byte[] key) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException {
        int encLen = getEncKeyBits() / 8;
        int macLen = getMacKeyBits() / 8;
        // The layout is the encryption key then the MAC key. With the 256-bit defaults, a 64-byte
        // array is split at byte 32.
        if (key.length != encLen + macLen) {
            throw new InvalidKeySpecException(KeyDeriver.decodeString(""));
        }
        this.cipher = Cipher.getInstance(getCipherAlgorithm());
        this.encKey = new SecretKeySpec(key, 0, encLen, getEncAlgorithm());
        this.mac = Mac.getInstance(getMacAlgorithm());
        this.macKey = new SecretKeySpec(key, encLen, macLen, getMacAlgorithm());
        this.cost = -1;
    }

    // Derives 64 bytes once and splits them: the first 32 for encryption, the last 32 for the MAC.
    @Override
    public void initFromPassword(String password, int cost) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException {
        if (password.length() == 0) {
            throw new IllegalArgumentException(StringDecoder.decodeString(""));
        } else if (cost < 1 || (cost >= 32 && cost < 64)) {
            throw new IllegalArgumentException(KeyDeriver.decodeString(""));
        } else {
            // The output length and cut point are fixed here at 64 bytes and byte 32, separate
            // from the key-size getters, whose defaults also give 32 + 32. Derivation runs before
            // any field is assigned, so a failure in pbkdf2 leaves the previous keys and cost in
            // place.
            byte[] res = Pbkdf2.pbkdf2(getPrfAlgorithm(), password.getBytes(StringDecoder.decodeString("")), getSalt(), cost < 64 ? 1 << cost : cost, 64);
            this.cipher = Cipher.getInstance(getCipherAlgorithm());
            this.encKey = new SecretKeySpec(Utils.copyOfRange(res, 0, 32), getEncAlgorithm());
            this.mac = Mac.getInstance(getMacAlgorithm());
            this.macKey = new SecretKeySpec(Utils.copyOfRange(res, 32, 64), getMacAlgorithm());
            this.cost = cost;
        }
    }

    protected String getPrfAlgorithm() {
        return StringDecoder.decodeString("");
    }

    @Override
    public void setKeys(SecretKeySpec encKey, SecretKeySpec macKey) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException {
        this.cipher = Cipher.getInstance(getCipherAlgorithm());
        this.encKey = encKey;
        this.mac = Mac.getInstance(getMacAlgorithm());
        this.macKey = macKey;
        this.cost = -1;
    }

    protected byte[] getSalt() {
        return new byte[0];
    }

    @Override
    public int getCost() {
        return this.cost;
    }

    protected String getCipherAlgorithm() {
        return StringDecoder.decodeString("");
    }

    protected String getEncAlgorithm() {
        return KeyDeriver.decodeString("");
    }

    @Override
    public int getKeyLength() {
        // The defaults give (256 + 256) / 8 = 64, the same length initFromBytes requires.
        return (getEncKeyBits() + getMacKeyBits()) / 8;
    }

    @Override
    public boolean isAvailable() {
        try {
            // Probes whether the platform offers the cipher. On success it also stores that
            // instance in the shared cipher field.
            this.cipher = Cipher.getInstance(getCipherAlgorithm());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public KeyDeriver newInstance() {
        return new SplitKeyDeriver();
    }

    @Override
    public String getName() {
        return KeyDeriver.decodeString("");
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
}
