package com.dalleria.onepass.oms.asm.utility;

import com.dalleria.onepass.oms.asm.command.Transaction;
import com.dalleria.onepass.oms.auth.storage.PayloadRecord;

import java.io.UnsupportedEncodingException;

/**
 * Base64 encoding and decoding.
 */
class Base64Codec
{
	/**
	 * Default values for encoder/decoder flags.
	 */
	public static final int DEFAULT = 0;

	/**
	 * Encoder/decoder flag bit to omit the padding '=' characters at the end
	 * of the output (if any).
	 */
	public static final int NO_PADDING = 1;

	/**
	 * Encoder/decoder flag bit to omit all line terminators (i.e., the output
	 * will be on one long line).
	 */
	public static final int NO_WRAP = 2;

	/**
	 * Encoder/decoder flag bit to indicate lines terminated with
	 * CRLF pair should be used when wrapping lines during encoding, and
	 * terminated with CRLF pair should be allowed when decoding.
	 */
	public static final int CRLF = 4;

	/**
	 * Encoder/decoder flag bit to indicate using the "URL and filename safe"
	 * variant of Base64 where {@code -} and {@code _}
	 * are used instead of {@code +} and {@code /}. 
	 */
	public static final int URL_SAFE = 8;

	/**
	 * Flag bit 16; not evaluated by the encoder in this class.
	 */
	public static final int NO_CLOSE = 16;

	/** Non-constructor (sealed). */
	private Base64Codec() {
	}

	/**
	 * Decodes the Base-64 encoded input data.
	 *
	 * @param input the input to decode
	 * @param flags controls certain features of the decoded output.
	 * Pass {@code DEFAULT} to decode standard Base64.
	 *
	 * @throws IllegalArgumentException if the input contains
	 * incorrect padding
	 */
	public static byte[] decode(byte[] input, int flags) {
		return decode(input, 0, input.length, flags);
	}

	/**
	 * Decodes the Base-64 encoded input data.
	 *
	 * @param input the data to decode
	 * @param offset the position within the input array at which to start
	 * @param len the number of bytes of input to decode
	 * @param flags controls certain features of the decoded output.
	 * Pass {@code DEFAULT} to decode standard Base64.
	 *
	 * @throws IllegalArgumentException if the input contains
	 * incorrect padding
	 */
	public static byte[] decode(byte[] input, int offset, int len, int flags) {
		// Allocate space for the most data the input could represent.
		// (It could contain less if it contains whitespace, etc.)
		Base64Decoder decoder = new Base64Decoder(flags, new byte[len*3/4]);

		if (!decoder.process(input, offset, len, true)) {
			throw new IllegalArgumentException(Transaction.decodeXor(""));	// bogus input
		}
		// Maybe we got lucky and allocated exactly enough output space.
		if(decoder.outLength == decoder.outputBytes.length) {
			return decoder.outputBytes;
		}
		// Need to shorten the array, so allocate a new one of the
		// right size and copy.
		byte[] temp = new byte[decoder.outLength];
		System.arraycopy(decoder.outputBytes, 0, temp, 0, decoder.outLength);
		return temp;
	}

	/**
	 * Decodes the Base-64 encoded input data.
	 *
	 * @param str the input String to decode, which is converted to
	 * bytes using the default charset
	 * @param flags controls certain features of the decoded output.
	 * Pass {@code DEFAULT} to decode standard Base64.
	 *
	 * @throws IllegalArgumentException if the input contains
	 * incorrect padding
	 */
	public static byte[] decode(String str, int flags) {
		return decode(str.getBytes(), flags);
	}


	/**
	 * Base64-encode the given data and return a newly allocated
	 * byte array with the result.
	 *
	 * @param input the data to encode
	 * @param flags controls certain features of the encoded output.
	 * Passing {@code DEFAULT} results in output that
	 * adheres to RFC 2045.
	 */
	public static byte[] encode(byte[] input, int flags) {
		return encode(input, 0, input.length, flags);
	}

	/**
	 * Base64-encode the input data. 
	 *
	 * @param input the data to encode
	 * @param offset the position within the input array at which to
	 * start
	 * @param len the number of bytes of input to encode
	 * @param flags controls certain features of the encoded output.
	 * Passing {@code DEFAULT} results in output that
	 * adheres to RFC 2045.
	 */
	public static byte[] encode(byte[] input, int offset, int len, int flags) {
		Base64Encoder encoder = new Base64Encoder(flags, null);

		// Compute the exact length of the array we will produce.
		int output_len = len / 3 * 4;

		// Account for the tail of the data and the padding bytes, if any.
		if (encoder.padding) {
			if (len % 3 > 0) {
				output_len += 4;
			}
		} else {
			switch (len % 3) {
				case 0: break;
				case 1: output_len += 2; break;
				case 2: output_len += 3; break;
			}
		}

		// Account for the newlines, if any.
		if (encoder.wrapLines && len > 0) {
			output_len += (((len-1) / (3 * Base64Encoder.LINE_GROUP_COUNT)) + 1) *
					(encoder.useCarriageReturn ? 2 : 1);
		}

		encoder.outputBytes = new byte[output_len];
		encoder.process(input, offset, len, true);

		assert encoder.outLength == output_len;
		return encoder.outputBytes;
	}

	/**
	 * Base64-encode the given data and return a newly allocated
	 * String with the result.
	 *
	 * @param input the data to encode
	 * @param flags controls certain features of the encoded output.
	 * Passing {@code DEFAULT} results in output that
	 * adheres to RFC 2045.
	 */
	public static String encodeToString(byte[] input, int flags) {
		try {
			return new String(encode(input, flags), PayloadRecord.decodeString(""));
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Base64-encode the given data and return a newly allocated
	 * String with the result.
	 *
	 * @param input the data to encode
	 * @param offset the position within the input array at which to
	 * start
	 * @param len the number of bytes of input to encode
	 * @param flags controls certain features of the encoded output.
	 * Passing {@code DEFAULT} results in output that
	 * adheres to RFC 2045.
	 */
	public static String encodeToString(byte[] input, int offset, int len, int flags) {		
			try {
				return new String(encode(input, offset, len, flags), Transaction.decodeXor(""));
			} catch(UnsupportedEncodingException e) {
				throw new AssertionError(e);
			}
	}
}
