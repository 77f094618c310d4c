/*
 * Runs one ECDH exchange on P-256 and then decrypts with keys derived from it. generatePublicKey
 * must come first, because it creates and keeps the key pair that computeSharedKey combines with
 * the peer's uncompressed point. computeSharedKey hashes the shared secret through three chained
 * SHA-1 rounds and fills the IV, the AES key and the public MAC key. decrypt then uses the IV and
 * the AES key for AES-CBC.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;

/**
 * Key exchange with the certificate server: ECDH on P-256, public values as uncompressed points
 * (0x04 || X || Y). The shared secret gives the AES key, IV and MAC key as CryptoSession.deriveKeys
 * lays them out (SHA-1 chain: IV 0..15, key 16..31, MAC key 32..51).
 */
public class KeyGenerator {
    private static final int COORDINATE_LENGTH = 32;

    /**
     * Only computeSharedKey fills this array, and it holds zeros until then.
     */
    public byte[] macKey = new byte[20];
    private byte[] aesKey = new byte[16];
    private byte[] aesIv = new byte[16];
    /**
     * keyPair is null until generatePublicKey runs, and computeSharedKey reads both the private
     * key and the curve parameters from it.
     */
    private KeyPair keyPair;

    public byte[] generatePublicKey() throws OmsException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new OmsException(e.toString());
        }
        ECPoint point = ((ECPublicKey) keyPair.getPublic()).getW();
        // The encoding is 65 bytes: 0x04, then X at bytes 1..32 and Y at 33..64.
        byte[] encoded = new byte[1 + 2 * COORDINATE_LENGTH];
        encoded[0] = 4;
        putCoordinate(point.getAffineX(), encoded, 1);
        putCoordinate(point.getAffineY(), encoded, 1 + COORDINATE_LENGTH);
        return encoded;
    }

    public void computeSharedKey(byte[] peerPublicKey) throws OmsException {
        try {
            // Byte 0, the marker, is skipped, and X and Y are read as unsigned 32-byte big-endian
            // values.
            BigInteger x = new BigInteger(1, Arrays.copyOfRange(peerPublicKey, 1, 1 + COORDINATE_LENGTH));
            BigInteger y = new BigInteger(1, Arrays.copyOfRange(peerPublicKey, 1 + COORDINATE_LENGTH, 1 + 2 * COORDINATE_LENGTH));
            // The peer point is built with this side's curve parameters, so both keys are on
            // P-256.
            ECPublicKeySpec spec = new ECPublicKeySpec(new ECPoint(x, y), ((ECPublicKey) keyPair.getPublic()).getParams());
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(keyPair.getPrivate());
            agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(spec), true);
            Sha1Digest sha1 = new Sha1Digest();
            // Each digest call resets first, so hash2 = SHA1(hash1) and hash3 = SHA1(hash2), which
            // together give 60 bytes of material.
            byte[] hash1 = sha1.digest(agreement.generateSecret());
            byte[] hash2 = sha1.digest(hash1);
            byte[] hash3 = sha1.digest(hash2);
            byte[] material = new byte[60];
            System.arraycopy(hash1, 0, material, 0, 20);
            System.arraycopy(hash2, 0, material, 20, 20);
            System.arraycopy(hash3, 0, material, 40, 20);
            System.arraycopy(material, 0, aesIv, 0, 16);
            System.arraycopy(material, 16, aesKey, 0, 16);
            System.arraycopy(material, 32, macKey, 0, 20);
        } catch (GeneralSecurityException e) {
            throw new OmsException(e.toString());
        }
    }

    // AES-CBC with the exchanged key; strips the padding whose bytes hold its length
    public byte[] decrypt(byte[] data) throws OmsException {
        byte[] plain = new AesCbc().decrypt(data, aesIv, aesKey);
        // The last byte gives the padding length, from 1 to 16; for example, a 32-byte plaintext
        // ending in 0x05 yields 27 bytes.
        int padding = plain[plain.length - 1] & 0xFF;
        if (padding < 1 || padding > 16) {
            throw new OmsException(Integer.toString(padding));
        }
        byte[] result = new byte[plain.length - padding];
        System.arraycopy(plain, 0, result, 0, result.length);
        return result;
    }

    private static void putCoordinate(BigInteger value, byte[] out, int offset) {
        // toByteArray may carry a sign byte or be shorter than 32 bytes, so only the last bytes
        // are copied, right-aligned, leaving leading zeros.
        byte[] bytes = value.toByteArray();
        int length = Math.min(bytes.length, COORDINATE_LENGTH);
        System.arraycopy(bytes, bytes.length - length, out, offset + COORDINATE_LENGTH - length, length);
    }
}
