package com.quarira.transkey.crypto;

import com.quarira.transkey.util.DebugLog;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The MAC that goes before the cipher data ("mTK_cipherDataEx"), and the PRF of the key derivation.
 */
public class CryptoUtil {

	private static final String ALGORITHM = "HmacSHA256";

	public static String getAlgorithm() {
		return ALGORITHM;
	}

	/**
	 * MAC of the text under the key, cut to length bytes; null when the key is missing.
	 */
	public static byte[] derive(String text, byte[] key, int length) {
		// Missing text or key gives null rather than an exception, so callers must expect null.
		if (text == null || key == null || key.length == 0) {
			return null;
		}
		try {
			Mac mac = Mac.getInstance(ALGORITHM);
			mac.init(new SecretKeySpec(key, ALGORITHM));
			// The bytes are UTF-8 of the text as given, so "AB" and "ab" give different MACs;
			// callers lower-case the hex first.
			byte[] full = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
			// HMAC-SHA256 gives 32 bytes; a length of 16 keeps the first 16, and anything over 32
			// still gives 32.
			byte[] out = new byte[Math.min(length, full.length)];
			System.arraycopy(full, 0, out, 0, out.length);
			return out;
		} catch (GeneralSecurityException e) {
			DebugLog.error(CryptoUtil.class.getSimpleName(), e.toString());
			return null;
		}
	}
}
