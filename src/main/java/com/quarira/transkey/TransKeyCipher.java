package com.quarira.transkey;

import com.quarira.transkey.cmvp.CMVP_Wrapper;
import com.quarira.transkey.util.DebugLog;

/**
 * The keypad's cipher: every key pressed goes out as one 16-byte block
 * [keypad type + 1, key index + 1, 14 random or zero bytes], encrypted under the secure key
 * by the crypto module (CMVP_Wrapper: SEED, CBC, one call a block, no padding).
 */
public class TransKeyCipher {

	private static final String TAG = "TransKeyCipher";

	public static final String SEED = "SEED";

	private static final int BLOCK_SIZE = 16;

	private final String algorithm;
	private byte[] secureKey;

	public TransKeyCipher(String algorithm) {
		this.algorithm = algorithm;
	}

	public void generateSecureKey() {
		// Replaces any key set before.
		secureKey = CMVP_Wrapper.getInstance().GenerateSecureKey();
	}

	public void setSecureKey(byte[] key) {
		secureKey = key;
	}

	public byte[] getSecureKey() {
		return secureKey;
	}

	public byte[] encryptData(byte[] data, int length) {
		checkAlgorithm();
		return CMVP_Wrapper.getInstance().encryptData(data, length, secureKey);
	}

	public byte[] decryptData(byte[] data, int length) {
		checkAlgorithm();
		return CMVP_Wrapper.getInstance().decryptData(data, length, secureKey);
	}

	// Only SEED is here; any other algorithm name is refused.
	private void checkAlgorithm() {
		// Checked on each call, not in the constructor, so an unknown name only fails at the first
		// encrypt or decrypt; "seed" passes too.
		if (!SEED.equalsIgnoreCase(algorithm)) {
			throw new IllegalStateException("unsupported algorithm: " + algorithm);
		}
	}

	/**
	 * Decrypts the hex cipher data block by block into the characters typed: padding blocks
	 * [0, 0] and decoys [0xff, 0xff] are skipped.
	 * @return true when out was filled exactly
	 */
	public boolean getDecryptCipherData(String cipherData, byte[] out) {
		// The hex has to be whole blocks: 32 hex characters to a 16-byte block.
		if (cipherData == null || out == null || cipherData.length() % (BLOCK_SIZE * 2) != 0) {
			return false;
		}
		try {
			byte[] data = Utils.hexToByteArray(cipherData);
			int count = 0;
			for (int i = 0; data != null && i < data.length; i += BLOCK_SIZE) {
				byte[] block = decryptData(Utils.copyOfRange(data, i, i + BLOCK_SIZE), BLOCK_SIZE);
				// As a signed byte, 0xff reads as -1.
				if ((block[0] == 0 && block[1] == 0) || (block[0] == -1 && block[1] == -1)) {
					continue;
				}
				// block[0] holds the type plus one, so 5 means keypad 4.
				int[] codes = TransKeyActivity.keyCodes(block[0] - 1);
				int index = block[1] - 1;
				// A real block beyond what out holds gives false, with out already partly written.
				if (codes == null || index < 0 || index >= codes.length || count >= out.length) {
					return false;
				}
				out[count++] = (byte) DEC_WORD(codes[index]);
			}
			// Fewer real blocks than out.length also give false.
			return count == out.length;
		} catch (RuntimeException e) {
			DebugLog.error(TAG, e.toString());
			return false;
		}
	}

	/**
	 * The character of one entry of the key tables (TransKeyActivity); the tables hold it as is.
	 */
	public static int DEC_WORD(int word) {
		return word;
	}

	public static String asHexString(byte[] data) {
		if (data == null) {
			// null gives an empty string, not "null".
			return "";
		}
		StringBuilder hex = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// & 0x0f keeps the sign out of the digits, so byte -1 gives "FF".
			hex.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0x0f, 16)));
			hex.append(Character.toUpperCase(Character.forDigit(b & 0x0f, 16)));
		}
		return hex.toString();
	}
}
