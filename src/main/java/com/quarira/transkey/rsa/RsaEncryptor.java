package com.quarira.transkey.rsa;

import android.util.Base64;

import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.util.DebugLog;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Hands the secure key to a server: the key encrypted under the server's RSA public key
 * (Base64 of the X.509 encoding), in hex, followed by the data it goes with.
 */
public class RsaEncryptor {

	private static final String TAG = "RsaEncryptor";

	/**
	 * @return hex(RSA(secureKey)) + data, or null when the public key can't be used
	 */
	public static String encrypt(String publicKey, String data, byte[] secureKey) {
		try {
			// A malformed key throws; it is caught below and gives null.
			byte[] encoded = Base64.decode(publicKey, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
			// PKCS#1 v1.5 takes at most the modulus size minus 11 bytes, so 245 bytes with a
			// 2048-bit key.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// The RSA output is as long as the modulus: 256 bytes, which is 512 hex characters
			// before the data, for a 2048-bit key.
			return TransKeyCipher.asHexString(cipher.doFinal(secureKey)) + data;
		} catch (Exception e) {
			DebugLog.error(TAG, e.toString());
			return null;
		}
	}
}
