/*
 * Replaces TransKeyCMVP, the keypad's native KCMVP crypto module (a JNI library that can't be had):
 * the same calls, done in Java with SecureRandom and spongycastle's SEED.
 */
package com.quarira.transkey.cmvp;

import android.content.Context;

import org.spongycastle.crypto.BlockCipher;
import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;

import java.security.SecureRandom;
import java.util.Arrays;

public class TransKeyCMVP {

	// cipher modes of encryptData / decryptData
	public static final int MODE_ECB = 1;
	public static final int MODE_CBC = 2;

	private static final String MODULE_ID = "SEED (spongycastle)";

	// SEED known answer (RFC 4269): zero key, plain 00 01 .. 0f
	private static final byte[] KAT_CIPHER = {
		(byte) 0x5e, (byte) 0xba, (byte) 0xc6, (byte) 0xe0, (byte) 0x05, (byte) 0x4e, (byte) 0x16, (byte) 0x68,
		(byte) 0x19, (byte) 0xaf, (byte) 0xf1, (byte) 0xcc, (byte) 0x6d, (byte) 0x34, (byte) 0x6c, (byte) 0xdb };

	private final SecureRandom random = new SecureRandom();

	/**
	 * What the module is: the native module's certificate can't be had.
	 */
	public String getCertificate(Context context) {
		return MODULE_ID;
	}

	/**
	 * Runs the SEED self-test. @return 1 when it passes, else 0
	 */
	public int InitModule(String cert) {
		byte[] plain = new byte[16];
		for (int i = 0; i < plain.length; i++) {
			plain[i] = (byte) i;
		}
		byte[] out = encryptData(plain, plain.length, MODE_ECB, new byte[16], 16);
		return Arrays.equals(out, KAT_CIPHER) ? 1 : 0;
	}

	public byte[] GenerateSeedKey() {
		return getRandom(16);
	}

	public byte[] getRandom(int length) {
		byte[] out = new byte[length];
		random.nextBytes(out);
		return out;
	}

	/**
	 * SEED over inputLen bytes (whole blocks, no padding), ECB or CBC with a zero IV.
	 * @return null when the length or the key doesn't fit
	 */
	public byte[] encryptData(byte[] input, int inputLen, int cipherMode, byte[] key, int blockSize) {
		return process(true, input, inputLen, cipherMode, key, blockSize);
	}

	public byte[] decryptData(byte[] input, int inputLen, int cipherMode, byte[] key, int blockSize) {
		return process(false, input, inputLen, cipherMode, key, blockSize);
	}

	private byte[] process(boolean encrypt, byte[] input, int inputLen, int cipherMode, byte[] key, int blockSize) {
		if (input == null || key == null || key.length != 16 || blockSize != 16
				|| inputLen % blockSize != 0 || input.length < inputLen) {
			return null;
		}
		BlockCipher cipher;
		if (cipherMode == MODE_CBC) {
			cipher = new CBCBlockCipher(new SEEDEngine());
			cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), new byte[blockSize]));
		} else {
			cipher = new SEEDEngine();
			cipher.init(encrypt, new KeyParameter(key));
		}
		byte[] out = new byte[inputLen];
		for (int i = 0; i < inputLen; i += blockSize) {
			cipher.processBlock(input, i, out, i);
		}
		return out;
	}
}
