/*
 * Encrypts and decrypts with AES in CBC mode without padding, with both directions going through
 * one shared helper. Data length must therefore be a whole number of 16-byte blocks. The key
 * length (16, 24 or 32 bytes) selects AES-128, AES-192 or AES-256, and the IV must be 16 bytes.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode over whole 16-byte blocks; the callers pad and unpad themselves.
 */
public class AesCbc {

    public byte[] encrypt(byte[] data, byte[] iv, byte[] key) throws OmsException {
        return run(Cipher.ENCRYPT_MODE, data, iv, key);
    }

    public byte[] decrypt(byte[] data, byte[] iv, byte[] key) throws OmsException {
        return run(Cipher.DECRYPT_MODE, data, iv, key);
    }

    private byte[] run(int mode, byte[] data, byte[] iv, byte[] key) throws OmsException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Any provider error, including a data length that is not a multiple of 16 or a bad
            // key or IV size, is rethrown as OmsException with the exception's text.
            throw new OmsException(e.toString());
        }
    }
}
