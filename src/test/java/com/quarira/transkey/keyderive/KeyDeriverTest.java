/*
 * Checks the module's PBKDF2 against the JDK's own key factories on the same password and salt,
 * and checks which arguments the two key derivers reject.
 */
package com.quarira.transkey.keyderive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quarira.transkey.crypto.CryptoUtil;

import java.nio.charset.StandardCharsets;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Test;

/**
 * PBKDF2 as the key derivers and the pattern screen use it. The derivers' cipher, PRF and key
 * algorithm names are hidden strings (""), so initFromPassword/initFromBytes/setKeys stop at
 * Cipher.getInstance("") or Mac.getInstance(""); their argument rules run before that.
 */
public class KeyDeriverTest {
    private static final byte[] SALT = "salt of the keys".getBytes(StandardCharsets.US_ASCII);

    private static byte[] jdkPbkdf2(String algorithm, String password, int iterations, int length) throws Exception {
        // PBEKeySpec takes the key length in bits, so a 45-byte result asks for 360.
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), SALT, iterations, length * 8);
        return SecretKeyFactory.getInstance(algorithm).generateSecret(spec).getEncoded();
    }

    @Test
    public void pbkdf2MatchesTheStandardOverSeveralBlocksAndWithThePatternScreensPrf() throws Exception {
        byte[] password = "135790".getBytes(StandardCharsets.US_ASCII);
        // HMAC-SHA1 gives 20 bytes per block, so 45 bytes take three blocks with the last one cut
        // to 5. This covers both block chaining and truncation.
        assertArrayEquals(jdkPbkdf2("PBKDF2WithHmacSHA1", "135790", 1024, 45),
                Pbkdf2.pbkdf2("HmacSHA1", password, SALT, 1024, 45));
        // Matching PBKDF2WithHmacSHA256 shows that CryptoUtil.getAlgorithm names HMAC-SHA256 for
        // this derivation.
        assertArrayEquals(jdkPbkdf2("PBKDF2WithHmacSHA256", "135790", 1024, 16),
                Pbkdf2.pbkdf2(CryptoUtil.getAlgorithm(), password, SALT, 1024, 16));
    }

    @Test
    public void theSplitDeriverRefusesAnEmptyPasswordAndACostBetween32And63() throws Exception {
        // Costs 0, 32 and 63 must each throw; fail is reached only if no exception was thrown.
        for (int cost : new int[] { 0, 32, 63 }) {
            try {
                new Sha1SplitKeyDeriver().initFromPassword("secret", cost);
                fail("cost " + cost);
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            new Sha1SplitKeyDeriver().initFromPassword("", 10);
            fail("empty password");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void keysFromBytesMustHoldTheEncryptionAndTheMacKey() throws Exception {
        for (KeyDeriver deriver : new KeyDeriver[] { new Sha1SplitKeyDeriver(), new Sha1Pbkdf2KeyDeriver() }) {
            // Both derivers report 64 bytes, so 63 bytes is one short and must be refused as an
            // invalid key spec.
            assertEquals(64, deriver.getKeyLength());
            try {
                deriver.initFromBytes(new byte[63]);
                fail(deriver.getClass().getSimpleName());
            } catch (InvalidKeySpecException expected) {
            }
        }
    }
}
