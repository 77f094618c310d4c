/*
 * Static Base64Codec wrappers: decoding passes only URL_SAFE, while encoding also sets NO_WRAP and
 * NO_PADDING. Also includes a position-dependent XOR string decoder.
 */
package com.dalleria.onepass.oms.asm.utility;

public class Base64URLHelper {
	public Base64URLHelper() {		
	}

	public static byte[] decode(byte[] input) {
		return Base64Codec.decode(input, Base64Codec.URL_SAFE);
	}

	public static byte[] decode(String str) {
		return Base64Codec.decode(str, Base64Codec.URL_SAFE);
	}

	public static byte[] encode(byte[] input) {
		return Base64Codec.encode(input, Base64Codec.URL_SAFE | Base64Codec.NO_WRAP | Base64Codec.NO_PADDING);
	}

	public static String encodeToString(byte[] input) {
		return Base64Codec.encodeToString(input, Base64Codec.URL_SAFE | Base64Codec.NO_WRAP | Base64Codec.NO_PADDING);
	}

	// Reverses the two-key XOR applied to encoded strings, walking from the end.
	public static String xorDecode(String str) {
		int len = str.length();
		char[] charArray = new char[len];
		
		// Starting from the last character, keys alternate: 0x6b for the last, 0x20 for the one
		// before it, and so on.
		for(int i=len-1; i>=0; i--) {	
			charArray[i] = (char) (str.charAt(i) ^ 0x6b);
			if(--i >= 0)
				charArray[i] = (char) (str.charAt(i) ^ 0x20);
		}		
		
		return new String(charArray);
	}
}
