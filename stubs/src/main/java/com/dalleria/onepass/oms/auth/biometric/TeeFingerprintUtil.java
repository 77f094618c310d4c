package com.dalleria.onepass.oms.auth.biometric;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the device maker's TEE fingerprint library (a vendor TEE, not to be had here).
 * It holds no finger: it reports none enrolled until setEnrolledFinger(true), and then a finger check
 * succeeds. Its key is 32 random bytes kept in memory; sign is HMAC-SHA256 under that key.
 */
public class TeeFingerprintUtil implements BiometricKeyOps
{
    private static TeeFingerprintUtil instance;

    private boolean enrolledFinger;
    private byte[] key;

    public static synchronized TeeFingerprintUtil getInstance()
    {
        if (instance == null) {
            instance = new TeeFingerprintUtil();
        }
        return instance;
    }

    public synchronized boolean hasEnrolledFinger()
    {
        return enrolledFinger;
    }

    /** What enrolling (true) or removing (false) a finger on the device would do. */
    public synchronized void setEnrolledFinger(boolean enrolled)
    {
        enrolledFinger = enrolled;
    }

    /** Checks the finger on the sensor: true when a finger is enrolled. */
    public synchronized boolean authenticate()
    {
        return enrolledFinger;
    }

    /** Drops the key; the next getKey makes a new one. */
    public synchronized void resetKey()
    {
        key = null;
    }

    @Override
    public synchronized byte[] getKey()
    {
        if (key == null) {
            key = new byte[32];
            new SecureRandom().nextBytes(key);
        }
        return key.clone();
    }

    @Override
    public synchronized void storeKey(byte[] applicationKeyEncoded)
    {
        key = applicationKeyEncoded.clone();
    }

    @Override
    public byte[] sign(byte[] challenge) throws SignatureException
    {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(getKey(), "HmacSHA256"));
            return mac.doFinal(challenge);
        } catch (GeneralSecurityException e) {
            throw new SignatureException(e);
        }
    }

    @Override
    public boolean verify(byte[] hashKeyExchangeKey)
    {
        try {
            return MessageDigest.isEqual(MessageDigest.getInstance("SHA-256").digest(getKey()), hashKeyExchangeKey);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /** Keys are read as the OS fingerprint authenticator reads them. */
    @Override
    public PrivateKey createPrivateKey(byte[] keyEncoded)
    {
        return FingerprintKeyStore.getInstance().createPrivateKey(keyEncoded);
    }

    @Override
    public PublicKey createPublicKey(byte[] keyEncoded)
    {
        return FingerprintKeyStore.getInstance().createPublicKey(keyEncoded);
    }

    @Override
    public int getKeySize(byte[] keyEncoded)
    {
        return FingerprintKeyStore.getInstance().getKeySize(keyEncoded);
    }
}
