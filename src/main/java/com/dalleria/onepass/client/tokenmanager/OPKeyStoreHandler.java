/*
 * Gives the device's public key. On first use it creates an EC P-256 signing key pair in the
 * Android Keystore, and afterwards it reads the key from the stored certificate. The alias is
 * fixed per package, so every handler in one app refers to the same key.
 */
package com.dalleria.onepass.client.tokenmanager;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.spec.ECGenParameterSpec;

/**
 * The device key of the token (an EC P-256 key pair kept in the Android Keystore, one per application).
 */
public class OPKeyStoreHandler
{
    private static final String KEYSTORE_TYPE = "AndroidKeyStore";
    private static final String KEY_ALIAS_SUFFIX = ".onepass.devicekey";

    private final String keyAlias;

    public OPKeyStoreHandler(Context context)
    {
        // For a package "com.example.app" the alias is "com.example.app.onepass.devicekey".
        this.keyAlias = context.getPackageName() + KEY_ALIAS_SUFFIX;
    }

    /**
     * @return 디바이스 공개키 (없으면 키 쌍을 만든다)
     */
    public PublicKey getPublicKey() throws Exception
    {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
        // The Android Keystore must be loaded, with no parameter, before its entries can be
        // queried.
        keyStore.load(null);

        if (!keyStore.containsAlias(keyAlias))
        {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, KEYSTORE_TYPE);
            generator.initialize(new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                    .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .build());
            return generator.generateKeyPair().getPublic();
        }

        // The Keystore stores a certificate for each generated pair, and the public key is taken
        // from it.
        Certificate certificate = keyStore.getCertificate(keyAlias);
        return certificate.getPublicKey();
    }
}
