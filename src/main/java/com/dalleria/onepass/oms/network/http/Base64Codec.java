package com.dalleria.onepass.oms.network.http;

import java.io.UnsupportedEncodingException;

/**
 * Base64 encoding and decoding helpers.
 */
class Base64Codec {
	
	public static final int flagDefault = 0;
	
	public static final int flagNoPadding = 1;
	
    public static final int flagNoWrap = 2;
    
    public static final int flagCrlf = 4;
    
    public static final int flagUrlSafe = 8;
    
    public static final int flagNoClose = 16;

	/**
	 * Decodes Base64 data.
	 * 
	 * @param input Base64 encoded byte array.
	 * @param flags decoder flags.
	 * @return decoded byte array.
	 */
	public static byte[] decode(byte[] input, int flags) {
		return decode(input, 0, input.length, flags);
	}

	/**
	 * Decodes a range of Base64 data.
	 * 
	 * @param input Base64 encoded byte array.
	 * @param offset start of the range.
	 * @param len length of the range.
	 * @param flags decoder flags.
	 * @return decoded byte array.
	 */
	public static byte[] decode(byte[] input, int offset, int len, int flags) {
		com.dalleria.onepass.oms.network.http.Base64Decoder decoder = new com.dalleria.onepass.oms.network.http.Base64Decoder(flags, new byte[len*3/4]);

		if (!decoder.processInput(input, offset, len, true)) {
			throw new IllegalArgumentException(com.dalleria.onepass.oms.auth.message.ErrorMessages.decodeString(""));
		}

		if (decoder.position == decoder.buffer.length) {
			return decoder.buffer;
		} else {
			byte[] temp = new byte[decoder.position];
			System.arraycopy(decoder.buffer, 0, temp, 0, decoder.position);
			return temp;
		}
	}

	/**
	 * Decodes a Base64 encoded String.
	 * 
	 * @param str Base64 encoded String.
	 * @param flags decoder flags.
	 * @return decoded byte array.
	 */
	public static byte[] decode(String str, int flags) {
		return decode(str.getBytes(), flags);
	}

	/**
	 * Encodes a byte array to Base64.
	 * 
	 * @param input byte array to encode.
	 * @param flags encoder flags.
	 * @return encoded byte array.
	 */
	public static byte[] encode(byte[] input, int flags) {
		return encode(input, 0, input.length, flags);
	}

	/**
	 * Encodes a range of a byte array to Base64.
	 * 
	 * @param input byte array to encode.
	 * @param offset start of the range.
	 * @param len length of the range.
	 * @param flags encoder flags.
	 * @return encoded byte array.
	 */
	public static byte[] encode(byte[] input, int offset, int len, int flags) {
		com.dalleria.onepass.oms.network.http.Base64Encoder encoder = new com.dalleria.onepass.oms.network.http.Base64Encoder(flags, null);

		int output_len = len / 3 * 4;

		if (encoder.padding) {
			if (len % 3 > 0) {
				output_len += 4;
			}
		} else {
			switch (len % 3) {
			case 0:
				break;
			case 1:
				output_len += 2;
				break;
			case 2:
				output_len += 3;
				break;
			}
		}

		if (encoder.newline && len > 0) {
			output_len += (((len-1) / (3 * 19)) + 1) * (encoder.cr ? 2 : 1);
		}

		encoder.buffer = new byte[output_len];
		encoder.processInput(input, offset, len, true);
		assert encoder.position == output_len;

		return encoder.buffer;
	}

	/**
	 * Encodes a byte array to a Base64 String.
	 * 
	 * @param input byte array to encode.
	 * @param flags encoder flags.
	 * @return encoded String.
	 */
	public static String encodeToString(byte[] input, int flags) {
		try {
			return new String(encode(input, flags), com.dalleria.onepass.oms.asm.context.FailAuthContext.xorDecode(""));
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Encodes a range of a byte array to a Base64 String.
	 * 
	 * @param input byte array to encode.
	 * @param offset start of the range.
	 * @param len length of the range.
	 * @param flags encoder flags.
	 * @return encoded String.
	 */
	public static String encodeToString(byte[] input, int offset, int len, int flags) {
		try {
			return new String(encode(input, offset, len, flags), com.dalleria.onepass.oms.asm.context.FailAuthContext.xorDecode(""));
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	private Base64Codec() {
	}
}
