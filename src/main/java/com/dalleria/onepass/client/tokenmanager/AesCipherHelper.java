/*
 * Encrypts and decrypts byte arrays with AES in CBC mode and PKCS5 padding. The encrypted form is
 * the 16-byte IV followed by the ciphertext, and decrypt reads that same layout back. Both methods
 * return null on any failure instead of throwing. This covers a key whose length AES rejects, a
 * null key, bad padding and input too short to hold an IV.
 */
package com.dalleria.onepass.client.tokenmanager;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class AesCipherHelper
{
    private static final String ALGORITHM_NAME = "AES";
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * Matches the 16-byte AES block size, which is the IV length in CBC mode.
     */
    private static final int IV_LENGTH = 16;

    /**
     * @param plainData 암호화할 데이터
     * @return 성공하면 IV 뒤에 암호문을 이어 붙인 바이트 배열, 실패하면 null
     */
    byte[] encrypt(byte[] plainData, byte[] key)
    {
        try
        {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, ALGORITHM_NAME);

            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(CIPHER_TRANSFORMATION);
            // No IV is supplied, so the provider generates a random one, and getIV returns it for
            // storage with the ciphertext.
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] iv = cipher.getIV();
            // PKCS5 padding always adds 1 to 16 bytes. A 20-byte input gives 32 bytes of
            // ciphertext and a 48-byte result, and an empty input still gives 16 bytes.
            byte[] encrypted = cipher.doFinal(plainData);
            // Without the exact 16-byte IV, the output could not be decrypted by decrypt, which
            // always reads 16 bytes.
            if (iv == null || iv.length != IV_LENGTH)
                return null;

            byte[] result = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return result;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    byte[] decrypt(byte[] encrypted, byte[] key)
    {
        try
        {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, ALGORITHM_NAME);

            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(CIPHER_TRANSFORMATION);
            // At least one byte past the IV is required. Valid output of encrypt is always 32
            // bytes or more.
            if (encrypted == null || encrypted.length <= IV_LENGTH)
                return null;

            // The first 16 bytes are taken as the IV, and the remainder is decrypted in place
            // without copying.
            IvParameterSpec ivSpec = new IvParameterSpec(encrypted, 0, IV_LENGTH);
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);
            return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
        }
        catch (Exception e)
        {
            // A wrong key or corrupted data usually surfaces here as a padding failure, giving
            // null rather than garbage.
            return null;
        }
    }
}
