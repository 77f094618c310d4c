/*
 * Checks PaddedCipher's PBKDF2 and AES-CBC output against the JDK's PBKDF2WithHmacSHA1 and
 * AES/CBC/PKCS5Padding. It then round-trips an iteration count through CmsEnvelope's salt block
 * and a DER record through encrypt and decrypt. The fixed SALT and IV keep every expected value
 * reproducible, and jdkPbkdf2 supplies the reference key bytes.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Password based key derivation and the padded block cipher over it (the PIN screen derives its key here). */
@RunWith(RobolectricTestRunner.class)
public class PaddedCipherTest {
    /**
     * Both are 16 ASCII bytes; the IV must match the 16-byte AES block that CBC chains on.
     */
    private static final byte[] SALT = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);

    /**
     * PBEKeySpec takes the key length in bits, so the byte length is multiplied by 8; for example,
     * 32 bytes becomes 256 bits.
     */
    private static byte[] jdkPbkdf2(String password, int iterations, int length) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), SALT, iterations, length * 8);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
    }

    @Test
    public void pbkdf2OfThePinMatchesTheStandardOverTwoBlocks() throws Exception {
        // 32 bytes is more than one 20-byte HMAC-SHA1 output, so PBKDF2 must compute two blocks,
        // concatenate them and keep only 12 bytes of the second.
        byte[] key = new PaddedCipher().pbkdf2("482916".getBytes(StandardCharsets.US_ASCII), SALT, 1024, 32);
        assertArrayEquals(jdkPbkdf2("482916", 1024, 32), key);
        // a password longer than the HMAC block is hashed first
        String passphrase = "a passphrase that is longer than the sixty-four byte block of HMAC-SHA1";
        assertArrayEquals(jdkPbkdf2(passphrase, 1024, 32), new PaddedCipher().pbkdf2(passphrase.getBytes(StandardCharsets.US_ASCII), SALT, 1024, 32));
    }

    @Test
    public void encryptRawIsAesCbcWithPkcs7PaddingUnderTheDerivedKey() throws Exception {
        // 17 bytes spills one byte into a second block, so PKCS#7 adds 15 padding bytes and the
        // ciphertext is 32 bytes.
        byte[] plain = "seventeen bytes!!".getBytes(StandardCharsets.US_ASCII);
        byte[] encrypted = new PaddedCipher(IV).encryptRaw(plain, "secret".getBytes(StandardCharsets.US_ASCII), SALT, 1000);

        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // A 16-byte reference key means encryptRaw is expected to derive an AES-128 key from the
        // password, salt and 1000 iterations; the JDK's PKCS5Padding pads 16-byte AES blocks the
        // PKCS#7 way.
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(jdkPbkdf2("secret", 1000, 16), "AES"), new IvParameterSpec(IV));
        assertArrayEquals(aes.doFinal(plain), encrypted);
    }

    @Test
    public void theKeyFilesSaltBlockKeepsItsIterationCount() throws Exception {
        // Each count is written by one CmsEnvelope and parsed by a fresh one, so the value read
        // can only come from the salt block bytes.
        for (int iterations : new int[] { 200, 1000 }) {
            CmsEnvelope written = new CmsEnvelope();
            written.iterations = iterations;
            CmsEnvelope read = new CmsEnvelope();
            read.parseCipherParams(written.buildSaltBlock(), 0);
            assertEquals(iterations, read.iterations);
        }
    }

    @Test
    public void aDerRecordComesBackOnlyWithTheRightPassword() throws Exception {
        byte[] record = new BerCodec().wrapSequence(new BerCodec().wrapOctetString("private key".getBytes(StandardCharsets.US_ASCII)));
        byte[] password = "pass1234".getBytes(StandardCharsets.US_ASCII);
        // SALT is cloned for every call, so any change a cipher call makes to its salt array
        // cannot reach the shared constant or the next call.
        byte[] encrypted = new PaddedCipher().encrypt(record, password, SALT.clone(), 1024);

        assertArrayEquals(record, new PaddedCipher().decrypt(encrypted, password, SALT.clone(), 1024));
        // A password that differs only in its last character must give null, not wrong bytes.
        assertNull(new PaddedCipher().decrypt(encrypted, "pass1235".getBytes(StandardCharsets.US_ASCII), SALT.clone(), 1024));
    }
}
