/*
 * Encrypts and decrypts byte arrays through AesCbc after turning a password and salt into a
 * 16-byte key, either by repeated Sha1Digest hashing (deriveKey) or by the PBKDF2 block
 * construction over HmacSha1 (pbkdf2). The second array handed to AesCbc is the field key, and
 * deriveKey replaces it as a side effect, so encrypt and decrypt derive first and read the field
 * afterwards. encryptRaw and decryptLogged use pbkdf2, which leaves the field as the constructor
 * or an earlier deriveKey call set it. Plaintext is padded with bytes that hold the pad length,
 * and decryption checks and strips that pad, returning null when the check fails.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import com.dalleria.oms.BuildConfig;

public class PaddedCipher {
    public static final int SIZE_12 = 12;
    public static final int SIZE_3 = 3;
    public static final int SIZE_13 = 13;

    /**
     * MODE_4 and MODE_15 are the only modes deriveKey accepts, and they differ only in how it
     * fills the field key.
     */
    public static final int MODE_4 = 4;
    public static final int MODE_15 = 15;

    /**
     * Starts as MODE_15, and the byte-array constructor switches it to MODE_4.
     */
    public int mode = MODE_15;
    /**
     * The second array passed to AesCbc on every encrypt and decrypt. It is set by the constructor
     * or replaced on each deriveKey call, and encrypt zeroes it in place.
     */
    public byte key[];

    public PaddedCipher() {
    }

    /**
     * Copies exactly the first 16 bytes of the argument, so a shorter array makes arraycopy throw
     * IndexOutOfBoundsException, and any bytes past 16 are ignored.
     */
    public PaddedCipher(byte key[]) {
        mode = MODE_4;
        this.key = new byte[16];
        System.arraycopy(key, 0, this.key, 0, this.key.length);
    }

    public byte[] encryptDefault(byte plain[], byte password[], byte salt[]) throws OmsException {
        return encrypt(plain, password, salt, 1024);
    }

    public byte[] encrypt(byte plain[], byte password[], byte salt[], int iterationCount) throws OmsException {
        // Must run before the next line: deriveKey replaces the field key, and temp_key then
        // captures the new array.
        byte key[] = deriveKey(password, salt, iterationCount, 16);
        byte temp_key[] = this.key;
        // pad to a 16-byte block, each pad byte holding the pad length
        int paddingSize = 16 - plain.length % 16;
        // Example: a 20-byte plaintext gives 20 % 16 = 4, so 12 bytes of value 12 follow and the
        // total is 32. A 16-byte plaintext gets a whole extra block of sixteen 16s, so the pad is
        // never empty.
        byte paddedPlain[] = new byte[plain.length + paddingSize];
        System.arraycopy(plain, 0, paddedPlain, 0, plain.length);
        for (int i = 0; i < paddingSize; i++)
            paddedPlain[plain.length + i] = (byte) paddingSize;

        byte encrypted[] = new AesCbc().encrypt(paddedPlain, temp_key, key);
        DebugLog.logBytes(CmsEnvelope.decodeString(""), temp_key);
        DebugLog.logBytes(BuildConfig.decodeString(""), salt);
        DebugLog.logMessage(CmsEnvelope.decodeString("") + iterationCount);
        // wipe key material
        for (int i = 0; i < key.length; i++)
            key[i] = 0;

        // temp_key is the field array itself, so the object's key stays all zeros until the next
        // deriveKey call.
        for (int i = 0; i < temp_key.length; i++)
            temp_key[i] = 0;

        // Zeroes the caller's salt array in place, so a caller that reads it later finds only
        // zeros.
        for (int i = 0; i < salt.length; i++)
            salt[i] = 0;

        DebugLog.logBytes(BuildConfig.decodeString(""), key);
        DebugLog.logBytes(CmsEnvelope.decodeString(""), temp_key);
        DebugLog.logBytes(BuildConfig.decodeString(""), salt);
        DebugLog.logMessage(CmsEnvelope.decodeString("") + 0);
        return encrypted;
    }

    /**
     * Uses the same padding and 1024 iterations as encryptDefault, but the key comes from pbkdf2
     * and nothing is wiped or logged.
     */
    public byte[] encryptQuick(byte plain[], byte password[], byte salt[]) throws OmsException {
        return encryptRaw(plain, password, salt, 1024);
    }

    public byte[] encryptRaw(byte plain[], byte password[], byte salt[], int iterationCount) throws OmsException {
        // pbkdf2 does not touch the field key, so temp_key is whatever the constructor or the last
        // deriveKey call stored.
        byte key[] = pbkdf2(password, salt, iterationCount, 16);
        byte temp_key[] = this.key;
        int paddingSize = 16 - plain.length % 16;
        byte paddedPlain[] = new byte[plain.length + paddingSize];
        System.arraycopy(plain, 0, paddedPlain, 0, plain.length);
        for (int i = 0; i < paddingSize; i++)
            paddedPlain[plain.length + i] = (byte) paddingSize;

        return new AesCbc().encrypt(paddedPlain, temp_key, key);
    }

    /**
     * Returns null rather than throwing when the first decrypted byte or the padding fails its
     * check, so callers must test for null.
     */
    public byte[] decrypt(byte encrypted[], byte password[], byte salt[],
                          int iterationCount) throws OmsException {
        byte key[] = deriveKey(password, salt, iterationCount, 16);
        byte temp_key[] = this.key;
        byte cbcdec[] = new AesCbc().decrypt(encrypted, temp_key, key);
        int paddingSize = 0;
        // Reads the last byte as unsigned: a byte of -16 (0xF0) gives 256 - 16 = 240.
        if (cbcdec[cbcdec.length - 1] < 0)
            paddingSize = 256 + cbcdec[cbcdec.length - 1];
        else
            paddingSize = cbcdec[cbcdec.length - 1];
        // decrypted data must start with 0x30
        if (cbcdec[0] != 48)
            return null;
        // Each of the last paddingSize bytes must equal the pad length; for a pad of 12, all of
        // the last 12 bytes must be 12.
        for (int i = 0; i < paddingSize; i++) {
            if (cbcdec[cbcdec.length - 1 - i] != (byte) paddingSize)
                return null;
        }

        // Trims the pad: a 32-byte result with a pad of 12 yields 20 bytes.
        byte raw[] = new byte[cbcdec.length - paddingSize];
        System.arraycopy(cbcdec, 0, raw, 0, raw.length);
        return raw;
    }

    /**
     * Runs the same checks as decrypt, but the key comes from pbkdf2, and each rejection is logged
     * before null is returned.
     */
    public byte[] decryptLogged(byte encrypted[], byte password[], byte salt[], int iterationCount) throws OmsException {
        DebugLog.logBytes(CmsEnvelope.decodeString(""), encrypted);
        DebugLog.logBytes(CmsEnvelope.decodeString(""), salt);
        DebugLog.logMessage(BuildConfig.decodeString("") + iterationCount);
        byte key[] = pbkdf2(password, salt, iterationCount, 16);
        byte temp_key[] = this.key;
        byte cbcdec[] = new AesCbc().decrypt(encrypted, temp_key, key);
        int paddingSize = 0;
        if (cbcdec[cbcdec.length - 1] < 0)
            paddingSize = 256 + cbcdec[cbcdec.length - 1];
        else
            paddingSize = cbcdec[cbcdec.length - 1];
        if (cbcdec[0] != 48) {
            DebugLog.logText(CmsEnvelope.decodeString(""), BuildConfig.decodeString(""));
            return null;
        }
        for (int i = 0; i < paddingSize; i++) {
            if (cbcdec[cbcdec.length - 1 - i] != (byte) paddingSize) {
                DebugLog.logText(CmsEnvelope.decodeString(""), BuildConfig.decodeString(""));
                return null;
            }
        }

        byte raw[] = new byte[cbcdec.length - paddingSize];
        System.arraycopy(cbcdec, 0, raw, 0, raw.length);
        return raw;
    }

    /**
     * Hashes the password followed by the salt once, then rehashes the digest iteration - 1 more
     * times, so an iteration of 1 or less means a single hash. It returns the first size bytes of
     * the final digest.
     */
    public byte[] deriveKey(byte password[], byte salt[], int iteration, int size) throws OmsException {
        DebugLog.logMessage(BuildConfig.decodeString(""));
        DebugLog.logBytes(BuildConfig.decodeString(""), salt);
        DebugLog.logMessage(CmsEnvelope.decodeString("") + iteration);
        // The code treats the digest as 20 bytes (it reads indexes 16 to 19), which caps size at
        // 20 in both accepted modes.
        if (size > 20 && mode == MODE_4 || size > 20 && mode == MODE_15) {
            throw new OmsException(BuildConfig.decodeString(""));
        }
        // Any other mode, such as an arbitrary value given to setMode, makes deriveKey throw here
        // before any hashing.
        if (mode != MODE_4 && mode != MODE_15) {
            throw new OmsException(CmsEnvelope.decodeString(""));
        }
        byte sp[] = new byte[password.length + salt.length];
        System.arraycopy(password, 0, sp, 0, password.length);
        System.arraycopy(salt, 0, sp, password.length, salt.length);
        Sha1Digest sha1 = new Sha1Digest();
        byte digest[] = sha1.digest(sp);
        for (int i = 1; i < iteration; i++)
            digest = sha1.digest(digest);

        byte result[] = new byte[size];
        System.arraycopy(digest, 0, result, 0, size);
        // Every successful call overwrites the field key here; encrypt and decrypt then pass that
        // array to AesCbc.
        if (mode == MODE_4) {
            // fixed IV
            key = new byte[16];
            System.arraycopy(BuildConfig.decodeString("").getBytes(),
                    0, key, 0,
                    16);
        } else if (mode == MODE_15) {
            // IV is the hash of digest bytes 16..19
            byte temp[] = new byte[SIZE_3 + SIZE_3 - 2];
            // temp holds SIZE_3 + SIZE_3 - 2 = 4 bytes, which covers indexes 16 to 19 of the
            // digest.
            System.arraycopy(digest, 16, temp, 0,
                    temp.length);
            digest = sha1.digest(temp);
            key = new byte[16];
            System.arraycopy(digest, 0, key, 0, key.length);
        } else {
            throw new OmsException(CmsEnvelope.decodeString(""));
        }
        DebugLog.logMessage(BuildConfig.decodeString(""));
        return result;
    }

    /**
     * Fills size bytes in 20-byte blocks numbered from 1. Each block starts as an HMAC, keyed with
     * the password, over the salt followed by the 4-byte index. It then XORs in iteration - 1
     * further HMACs, each taken over the previous HMAC output.
     */
    public byte[] pbkdf2(byte password[], byte salt[], int iteration, int size) throws OmsException {
        byte derivedKey[] = new byte[size];
        int specBlockCount = 1;
        int specDerivedKeys = 0;
        byte tempBlock[] = new byte[20];
        // SIZE_3 + 1 = 4 bytes, room for the block index.
        byte specIBlock[] = new byte[SIZE_3 + 1];
        while (size > 0) {
            // big-endian block index
            specIBlock[0] = (byte) (specBlockCount >>> 24);
            specIBlock[1] = (byte) (specBlockCount >>> 16);
            specIBlock[2] = (byte) (specBlockCount >>> 8);
            specIBlock[3] = (byte) specBlockCount++;
            byte tempResult[] = null;
            HmacSha1 mac = new HmacSha1(password);
            mac.update(salt);
            mac.update(specIBlock);
            tempResult = mac.finish();
            // Restarts the accumulator with this block's first HMAC; without it, the XOR would
            // carry over the previous block's result.
            System.arraycopy(tempResult, 0, tempBlock, 0, 20);
            for (int k = 2; k <= iteration; k++) {
                mac = new HmacSha1(password);
                mac.update(tempResult);
                tempResult = mac.finish();
                for (int l = 0; l < 20; l++)
                    tempBlock[l] ^= tempResult[l];

            }

            // Example: size 32 takes a full first block of 20 bytes, leaving 12, so only 12 bytes
            // of the second block are kept. A size of 0 skips the loop and returns an empty array.
            if (size < 20) {
                System.arraycopy(tempBlock, 0, derivedKey,
                        specDerivedKeys, size);
                specDerivedKeys += size;
                size = 0;
            } else {
                System.arraycopy(tempBlock, 0, derivedKey,
                        specDerivedKeys, 20);
                size -= 20;
                specDerivedKeys += 20;
            }
        }
        return derivedKey;
    }

    /**
     * Stores any value; only 4 and 15 get past deriveKey's checks.
     */
    public void setMode(int i) {
        mode = i;
    }

    public int getMode() {
        return mode;
    }
}
