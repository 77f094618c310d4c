package com.quarira.transkey.u;

import android.util.Base64;

import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.util.DebugLog;
import com.quarira.transkey.util.RandomGenerator;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.ECPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hands the secure key to a server over its EC public key (Base64 of the X.509 encoding):
 * an ephemeral key pair on the same curve agrees a secret with it (ECDH), SHA-256 of the secret
 * keys AES-128-CBC, which encrypts the secure key.
 * The result, in hex: ephemeral public key (X.509), IV, encrypted key; then the data it goes with.
 */
public class EccEncryptor {

	private static final String TAG = "EccEncryptor";

	public static String encrypt(String publicKey, String data, byte[] secureKey) {
		try {
			byte[] encoded = Base64.decode(publicKey, Base64.DEFAULT);
			ECPublicKey serverKey = (ECPublicKey) KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(encoded));

			KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
			// The ephemeral key must be on the server key's curve, or ECDH fails.
			generator.initialize(serverKey.getParams(), RandomGenerator.getInstance());
			// A new pair on every call, so no two results share an ephemeral key.
			KeyPair ephemeral = generator.generateKeyPair();

			KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
			agreement.init(ephemeral.getPrivate());
			agreement.doPhase(serverKey, true);
			// SHA-256 gives 32 bytes; only the first 16 key AES-128.
			byte[] secret = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());

			// A fresh random IV for each call; it goes out in the clear in the result.
			byte[] iv = new byte[16];
			RandomGenerator.getInstance().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret, 0, 16, "AES"), new IvParameterSpec(iv));
			// PKCS5 padding always adds a block: a 16-byte key gives 32 bytes, which is 64 hex
			// characters.
			byte[] encryptedKey = cipher.doFinal(secureKey);

			// The pieces have no length markers; a reader splits them by known sizes, such as 91
			// bytes of X.509 for a P-256 key and 16 for the IV.
			return TransKeyCipher.asHexString(ephemeral.getPublic().getEncoded())
					+ TransKeyCipher.asHexString(iv)
					+ TransKeyCipher.asHexString(encryptedKey)
					+ data;
		} catch (Exception e) {
			// Any failure, bad key or missing algorithm, gives null.
			DebugLog.error(TAG, e.toString());
			return null;
		}
	}
}
