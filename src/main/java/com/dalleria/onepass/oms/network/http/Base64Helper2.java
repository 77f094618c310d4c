package com.dalleria.onepass.oms.network.http;

/**
 * Base64 encode/decode helpers using the URL-safe flag.
 */
public class Base64Helper2 {
	/**
	 * Decodes Base64 data.
	 * 
	 * @param input Base64 encoded byte array.
	 * @return decoded byte array.
	 */
	public static byte[] decode(byte[] input) {
		return Base64Codec.decode(input, Base64Codec.flagUrlSafe);
	}
	
	/**
	 * Decodes a Base64 encoded String.
	 * 
	 * @param str Base64 encoded String.
	 * @return decoded byte array.
	 */
	public static byte[] decode(String str) {
		return Base64Codec.decode(str, Base64Codec.flagUrlSafe);
	}
	
	/**
	 * Encodes a byte array to Base64.
	 * 
	 * @param input byte array to encode.
	 * @return encoded byte array.
	 */
	public static byte[] encode(byte[] input) {
		return Base64Codec.encode(input, Base64Codec.flagUrlSafe|Base64Codec.flagNoWrap|Base64Codec.flagNoPadding);
	}
	
	/**
	 * Encodes a byte array to a Base64 String.
	 * 
	 * @param input byte array to encode.
	 * @return encoded String.
	 */
	public static String encodeToString(byte[] input) {
		return Base64Codec.encodeToString(input, Base64Codec.flagUrlSafe|Base64Codec.flagNoWrap|Base64Codec.flagNoPadding);
	}
}
