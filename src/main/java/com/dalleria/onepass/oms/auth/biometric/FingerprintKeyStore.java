/*
 * Holds one HMAC-SHA256 key in the Android KeyStore under a fixed alias, usable only within 30
 * seconds of a user authentication. The wrap key for key handles comes from MACing a fixed label
 * with this key, so the same stored key always yields the same 32-byte wrap key. Signing is a MAC
 * over the challenge. The key is created on first use; storeKey replaces it with caller bytes and
 * deleteKey removes it. After either, earlier wrap keys can no longer be reproduced. EC key
 * parsing helpers complete the BiometricKeyOps operations.
 */
package com.dalleria.onepass.oms.auth.biometric;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.KeyProtection;

import com.dalleria.onepass.common.logger.OnePassLogger;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OS 지문 인증장치의 키: Android KeyStore 의 HMAC-SHA256 키로, 지문 확인 뒤 잠시 동안만 쓸 수 있다.
 * 키 핸들을 감쌀 키(getKey)는 이 키로 고정 값을 서명해 얻으므로 지문 확인 없이는 만들 수 없다.
 */
public class FingerprintKeyStore implements BiometricKeyOps
{
    private static final String CLASS_NAME = "FingerprintKeyStore";

    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "fingerprint_wrap_key";
    /**
     * Fixed input MACed by getKey. Changing it changes every derived wrap key, so key handles
     * wrapped earlier could no longer be opened.
     */
    private static final byte[] WRAP_KEY_LABEL = "wrap key".getBytes(StandardCharsets.US_ASCII);

    /** 지문 확인 뒤 키를 쓸 수 있는 시간(초) */
    private static final int AUTH_VALIDITY_SECONDS = 30;

    /**
     * Created on first request; getInstance is synchronized so concurrent first calls still create
     * only one instance.
     */
    private static FingerprintKeyStore instance;

    public static synchronized FingerprintKeyStore getInstance()
    {
        if (instance == null) {
            instance = new FingerprintKeyStore();
        }
        return instance;
    }

    private FingerprintKeyStore() { }

    private KeyStore loadKeyStore() throws GeneralSecurityException
    {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            // The Android KeyStore must be loaded with load(null) before use. Its IOException is
            // rewrapped so callers handle a single exception type.
            keyStore.load(null);
            return keyStore;
        } catch (java.io.IOException e) {
            throw new GeneralSecurityException(e);
        }
    }

    private Key loadOrCreateKey() throws GeneralSecurityException
    {
        KeyStore keyStore = loadKeyStore();
        // Null means nothing is stored under the alias, which is the signal to generate a new key
        // below.
        Key key = keyStore.getKey(KEY_ALIAS, null);
        if (key != null) {
            return key;
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256, KEY_STORE);
        // Sign-only key that the KeyStore allows only within AUTH_VALIDITY_SECONDS after the user
        // authenticates; outside that window Mac.init in mac() fails.
        generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_SIGN)
                .setUserAuthenticationRequired(true)
                .setUserAuthenticationValidityDurationSeconds(AUTH_VALIDITY_SECONDS)
                .build());
        return generator.generateKey();
    }

    private byte[] mac(byte[] data) throws GeneralSecurityException
    {
        Mac mac = Mac.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256);
        // The key is looked up or created on every call, so a deleteKey between calls is picked
        // up. Without a recent user authentication, init throws and the caller sees a
        // GeneralSecurityException.
        mac.init(loadOrCreateKey());
        return mac.doFinal(data);
    }

    /**
     * 키 핸들을 감쌀 키 (32 바이트). 지문 확인 전이거나 키를 쓸 수 없으면 null.
     */
    @Override
    public byte[] getKey()
    {
        try {
            // HMAC-SHA256 output is 32 bytes. Any failure, including no recent fingerprint check,
            // is logged and returned as null.
            return mac(WRAP_KEY_LABEL);
        } catch (GeneralSecurityException | RuntimeException e) {
            OnePassLogger.e(CLASS_NAME, "getKey", "" + e.getMessage());
            return null;
        }
    }

    @Override
    public byte[] sign(byte[] challenge) throws SignatureException
    {
        try {
            // Unlike getKey, failures are rethrown as SignatureException, so the caller can tell a
            // failed signature from a result.
            return mac(challenge);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new SignatureException(e);
        }
    }

    /**
     * 앱이 준 키를 지문으로 보호되는 키로 넣는다 (이전 키는 바뀐다).
     */
    @Override
    public void storeKey(byte[] applicationKeyEncoded)
    {
        try {
            KeyStore keyStore = loadKeyStore();
            // Replaces whatever is under the alias, including a generated key, with the given
            // bytes under the same authentication requirement. Failures are logged and rethrown as
            // IllegalStateException.
            keyStore.setEntry(KEY_ALIAS,
                    new KeyStore.SecretKeyEntry(new SecretKeySpec(applicationKeyEncoded, KeyProperties.KEY_ALGORITHM_HMAC_SHA256)),
                    new KeyProtection.Builder(KeyProperties.PURPOSE_SIGN)
                            .setUserAuthenticationRequired(true)
                            .setUserAuthenticationValidityDurationSeconds(AUTH_VALIDITY_SECONDS)
                            .build());
        } catch (GeneralSecurityException | RuntimeException e) {
            OnePassLogger.e(CLASS_NAME, "storeKey", "" + e.getMessage());
            throw new IllegalStateException(e);
        }
    }

    /**
     * @param hashKeyExchangeKey 감쌀 키(getKey)의 SHA-256
     */
    @Override
    public boolean verify(byte[] hashKeyExchangeKey)
    {
        byte[] key = getKey();
        try {
            // Compares the SHA-256 of the current wrap key with the given hash using
            // MessageDigest.isEqual. If the wrap key cannot be derived, the result is false.
            return key != null && MessageDigest.isEqual(MessageDigest.getInstance("SHA-256").digest(key), hashKeyExchangeKey);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /**
     * 지문 등록이 바뀌었을 때처럼 키를 버린다. 다음 getKey 에서 새 키를 만든다.
     */
    public void deleteKey()
    {
        try {
            // Errors are only logged. After a successful delete, the next getKey or sign generates
            // a fresh key.
            loadKeyStore().deleteEntry(KEY_ALIAS);
        } catch (GeneralSecurityException | RuntimeException e) {
            OnePassLogger.e(CLASS_NAME, "deleteKey", "" + e.getMessage());
        }
    }

    @Override
    public PrivateKey createPrivateKey(byte[] keyEncoded)
    {
        try {
            // Parses a PKCS#8 EC private key; malformed bytes yield null rather than an exception.
            return KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(keyEncoded));
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    @Override
    public PublicKey createPublicKey(byte[] keyEncoded)
    {
        try {
            // Parses an X.509 SubjectPublicKeyInfo EC public key; malformed bytes yield null.
            return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(keyEncoded));
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * @return EC 공개키(X.509)의 비트 수, 읽을 수 없으면 0
     */
    @Override
    public int getKeySize(byte[] keyEncoded)
    {
        // Anything that does not parse to an EC public key gives 0.
        PublicKey key = createPublicKey(keyEncoded);
        if (!(key instanceof ECPublicKey)) {
            return 0;
        }
        // The size is the bit length of the curve's group order, e.g. 256 for a P-256 key.
        BigInteger order = ((ECPublicKey) key).getParams().getOrder();
        return order.bitLength();
    }
}
