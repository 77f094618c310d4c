/*
 * Stands in for the crypto library's native part (libKSNative, JNI): PKCS#1 v1.5 RSA signing,
 * verification and encryption, and the check of the server's signed key exchange, done here in Java
 * (java.security, with spongycastle's ASN.1 classes for the key encodings). Keys come as DER:
 * PKCS#1 RSAPrivateKey for signing, RSAPublicKey for verification and encryption.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.oiw.OIWObjectIdentifiers;
import org.spongycastle.asn1.pkcs.RSAPrivateKey;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.DigestInfo;

public class KSNative {
    /** hashType of nativePkcs1Verify: SHA-256 (SHA-2) */
    public static final int HASH_SHA256 = 2;
    /** hashType of nativePkcs1Verify: SHA-1 (its 20-byte digest) */
    public static final int HASH_SHA1 = 20;

    private static final int ERROR_KEY = -1;
    private static final int ERROR_INPUT = -2;
    private static final int ERROR_VERIFY = -3;

    /** Signs data: hashed with SHA-1 for a 128-byte key, SHA-256 for a longer one, in a DigestInfo. */
    public static int nativePkcs1Sign(byte[] out, byte[] data, int dataLength, byte[] key, int keyLength, int length) {
        byte[] hash = digest(length == 128 ? "SHA-1" : "SHA-256", data, dataLength);
        return sign(out, digestInfo(hash), key, keyLength, length);
    }

    /** Signs a ready hash (20 bytes SHA-1, 32 bytes SHA-256) in a DigestInfo. */
    public static int nativePkcs1SignWithHash(byte[] out, byte[] data, int dataLength, byte[] key, int keyLength, int length) {
        byte[] info = digestInfo(Arrays.copyOf(data, dataLength));
        return info == null ? ERROR_INPUT : sign(out, info, key, keyLength, length);
    }

    /** As nativePkcs1Sign, the hash padded bare (no DigestInfo). */
    public static int nativePkcs1SignOther(byte[] out, byte[] data, int dataLength, byte[] key, int keyLength, int length) {
        return sign(out, digest(length == 128 ? "SHA-1" : "SHA-256", data, dataLength), key, keyLength, length);
    }

    /** As nativePkcs1SignWithHash, the hash padded bare (no DigestInfo). */
    public static int nativePkcs1SignOtherWithHash(byte[] out, byte[] data, int dataLength, byte[] key, int keyLength, int length) {
        return sign(out, Arrays.copyOf(data, dataLength), key, keyLength, length);
    }

    /** 0 when signature is key's PKCS#1 v1.5 signature of data with the hash hashType names. */
    public static int nativePkcs1Verify(byte[] data, int dataLength, byte[] key, int keyLength, byte[] signature, int signatureLength, int hashType) {
        String algorithm = hashType == HASH_SHA1 ? "SHA1withRSA" : hashType == HASH_SHA256 ? "SHA256withRSA" : null;
        if (algorithm == null) {
            return ERROR_INPUT;
        }
        try {
            Signature verifier = Signature.getInstance(algorithm);
            verifier.initVerify(publicKey(key, keyLength));
            verifier.update(data, 0, dataLength);
            return verifier.verify(Arrays.copyOf(signature, signatureLength)) ? 0 : ERROR_VERIFY;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return ERROR_KEY;
        }
    }

    /** RSA encryption with PKCS#1 v1.5 padding (EME-PKCS1-v1_5); out takes the modulus-long result. */
    public static int nativeEmeEncrypt(byte[] out, byte[] key, int keyLength, byte[] data, int dataLength) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey(key, keyLength));
            byte[] encrypted = cipher.doFinal(data, 0, dataLength);
            if (encrypted.length > out.length) {
                return ERROR_INPUT;
            }
            System.arraycopy(encrypted, 0, out, out.length - encrypted.length, encrypted.length);
            return 0;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return ERROR_KEY;
        }
    }

    /**
     * Checks the server's signature over its key exchange message with the server certificate's key:
     * SHA-1 with a 1024-bit key, SHA-256 with a longer one. Throws when it does not hold.
     */
    public static void e(byte[] certificate, byte[] data, byte[] signature) throws Exception {
        PublicKey key = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificate)).getPublicKey();
        Signature verifier = Signature.getInstance(((RSAPublicKey) key).getModulus().bitLength() <= 1024 ? "SHA1withRSA" : "SHA256withRSA");
        verifier.initVerify(key);
        verifier.update(data);
        if (!verifier.verify(signature)) {
            throw new SignatureException();
        }
    }

    private static int sign(byte[] out, byte[] message, byte[] key, int keyLength, int length) {
        try {
            RSAPrivateKey k = RSAPrivateKey.getInstance(Arrays.copyOf(key, keyLength));
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(k.getModulus(), k.getPublicExponent(),
                    k.getPrivateExponent(), k.getPrime1(), k.getPrime2(), k.getExponent1(), k.getExponent2(), k.getCoefficient()));
            Signature signer = Signature.getInstance("NONEwithRSA");
            signer.initSign(privateKey);
            signer.update(message);
            byte[] signature = signer.sign();
            if (signature.length != length || out.length < length) {
                return ERROR_INPUT;
            }
            System.arraycopy(signature, 0, out, 0, length);
            return length;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return ERROR_KEY;
        }
    }

    private static PublicKey publicKey(byte[] key, int keyLength) throws GeneralSecurityException {
        org.spongycastle.asn1.pkcs.RSAPublicKey k = org.spongycastle.asn1.pkcs.RSAPublicKey.getInstance(Arrays.copyOf(key, keyLength));
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent()));
    }

    private static byte[] digest(String algorithm, byte[] data, int length) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(data, 0, length);
            return md.digest();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // DigestInfo { algorithm, hash } for a SHA-1 or SHA-256 hash, by its length
    private static byte[] digestInfo(byte[] hash) {
        AlgorithmIdentifier algorithm;
        if (hash.length == 20) {
            algorithm = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1, DERNull.INSTANCE);
        } else if (hash.length == 32) {
            algorithm = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);
        } else {
            return null;
        }
        try {
            return new DigestInfo(algorithm, hash).getEncoded();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
