/*
 * Encodes Base64 incrementally into the caller-supplied outputBytes, taking its alphabet, padding,
 * line wrapping and CRLF choices from Base64Codec flag bits. process packs each three input bytes
 * into 24 bits and emits four 6-bit alphabet entries, breaking the line after every
 * LINE_GROUP_COUNT groups. Calls with isEnd false keep up to two leftover bytes in pendingBytes
 * and the line position in groupsLeftOnLine, and the final call flushes the leftovers as a short
 * tail. Each call writes from index 0 and records the length in outLength.
 */
package com.dalleria.onepass.oms.asm.utility;

class Base64Encoder extends Base64Coder {
	private final byte[] alphabet;
	int pendingCount;

	public final boolean padding;
	public final boolean wrapLines;
	public final boolean useCarriageReturn;
	public static final int LINE_GROUP_COUNT = 19;

	// Groups left before the next line break; -1 when lines are not wrapped.
	private int groupsLeftOnLine;

	/**
	 * The two tables share their first 62 entries and differ only in the last two, which the
	 * URL_SAFE flag selects between.
	 */
	private static final byte[] STANDARD_ALPHABET = {
		65,66,67,68,69,70,71,72,73,74,75,76,77,78,79,80,
		81,82,83,84,85,86,87,88,89,90,97,98,99,100,101,102,
		103,104,105,106,107,108,109,110,111,112,113,114,115,116,117,118,
		119,120,121,122,48,49,50,51,52,53,54,55,56,57,43,47
	};

	private static final byte[] URL_SAFE_ALPHABET = {
		65,66,67,68,69,70,71,72,73,74,75,76,77,78,79,80,
		81,82,83,84,85,86,87,88,89,90,97,98,99,100,101,102,
		103,104,105,106,107,108,109,110,111,112,113,114,115,116,117,118,
		119,120,121,122,48,49,50,51,52,53,54,55,56,57,45,95
	};

	// Holds bytes from previous partial input chunk.
	private final byte[] pendingBytes;

	/**
	 * Construct a new encoder that writes output to 'output'.
	 *
	 * @param flags Bit flags for controlling various behaviors of
	 * encoder. Defined in {@link Base64Codec}.
	 * @param output the output buffer
	 */
	public Base64Encoder (int flags, byte[] output) {
		outputBytes = output;
		padding = (flags & Base64Codec.NO_PADDING) == 0;
		wrapLines = (flags & Base64Codec.NO_WRAP) == 0;
		useCarriageReturn = (flags & Base64Codec.CRLF) != 0;
		alphabet = ((flags & Base64Codec.URL_SAFE) == 0) ? Base64Encoder.STANDARD_ALPHABET : Base64Encoder.URL_SAFE_ALPHABET;

		pendingBytes = new byte[2];
		pendingCount = 0;

		groupsLeftOnLine =  wrapLines ? LINE_GROUP_COUNT : -1;
	}

	// Upper bound of the required size for 'output'.
	@Override
	public int getMaxOutputSize (int inputByteCount) {
		// For 30 input bytes this gives 58, above the 40 characters plus one newline that encoding
		// needs.
		return inputByteCount * 8 / 5 + 10;
	}

	@Override
	public boolean process(byte[] input, int offset, int inputEndOffset, boolean isEnd) {
		final byte[] alphabet = this.alphabet;
		final byte[] output = this.outputBytes;
		int outputIndex = 0;
		int groupsLeft = this.groupsLeftOnLine;
		// The third parameter is a count, not an end position, so the end index is offset plus
		// that count.
		int inputEndIndex = inputEndOffset + offset; // 입력한 문자열의 끝

		int inputIndex = offset; // 입력한 문자열의 첫 시작 (기본은 0이다)
		int p, a, b, c;  p = -1;
		// One pending byte joins the next two input bytes, or two pending bytes join the next
		// input byte, to finish a group before the main loop.
		if (pendingCount == 1 && offset + 2 <= inputEndIndex) {
			// XX
			a = pendingBytes[0] & 0xff;
			b = input[inputIndex++] & 0xff;
			c = input[inputIndex++] & 0xff;
			p = (a << 16) | (b << 8) | c;
			pendingCount = 0;
		} else if (pendingCount == 2 && inputIndex + 1 <= inputEndIndex) {
			// X
			a = pendingBytes[0] & 0xff;
			b = pendingBytes[1] & 0xff;
			c = input[inputIndex++] & 0xff;
			p = (a << 16) | (b << 8) | c;
			pendingCount = 0;
		}

		if (p != -1) {
			output[0] = alphabet[(p >> 18) & 0x3f];
			output[1] = alphabet[(p >> 12) & 0x3f];
			output[2] = alphabet[(p >> 6) & 0x3f];
			output[3] = alphabet[p & 0x3f];
			outputIndex = 4;

			groupsLeft--;
			if (groupsLeft == 0) {
				if (useCarriageReturn) {
					output[outputIndex++] = '\r';
				}
				output[outputIndex++] = '\n';
				groupsLeft = LINE_GROUP_COUNT;
			}
		}

		// Input bytes 0x4D 0x61 0x6E give p 0x4D616E, and shifts of 18, 12, 6 and 0 yield indexes
		// 19, 22, 5 and 46.
		while (inputIndex + 3 <= inputEndIndex) {
			p = (input[inputIndex] & 0xff) << 16 |
			(input[inputIndex + 1] & 0xff) << 8 |
			(input[inputIndex + 2] & 0xff);

			output[outputIndex] = alphabet[(p >> 18) & 0x3f];
			output[outputIndex + 1] = alphabet[(p >> 12) & 0x3f];
			output[outputIndex + 2] = alphabet[(p >> 6) & 0x3f];
			output[outputIndex + 3] = alphabet[p & 0x3f];
			inputIndex += 3;
			outputIndex += 4;

			// Line break after every LINE_GROUP_COUNT groups.
			groupsLeft--;
			if (groupsLeft == 0) {
				if (useCarriageReturn) {
					output[outputIndex++] = '\r';
				}
				output[outputIndex++] = '\n';
				groupsLeft = LINE_GROUP_COUNT;
			}
		}

		if (isEnd) {
			// Finished reading all input. Check/write any 'pending' bytes.
			if (inputIndex - pendingCount == inputEndIndex - 1) {
				// 1 byte output template
				// XX==

				final int byte0;
				if (pendingCount > 0) {
					byte0 = pendingBytes[0];
					pendingCount = 0;
				} else {
					byte0 = input[inputIndex++];
				}
				// This branch is reached when exactly one byte is left, either pending or the last
				// input byte. Shifting it left 4 turns its 8 bits into 12, enough for two
				// characters: 0x4D gives 0x4D0, indexes 19 and 16.
				p = (byte0 & 0xff) << 4;

				output[outputIndex++] = alphabet[(p >> 6) & 0x3f];
				output[outputIndex++] = alphabet[p & 0x3f];
				if (padding) {
					output[outputIndex++] = '=';
					output[outputIndex++] = '=';
				}
				if (wrapLines) {
					if (useCarriageReturn) {
						output[outputIndex++] = '\r';
					}
					output[outputIndex++] = '\n';
				}
			} else if (inputIndex - pendingCount == inputEndIndex - 2) {
				// 2 byte output template
				// XXX=

				final int byte0, byte1;
				// tailIndex counts the bytes taken from pendingBytes so that pendingCount drops by
				// that many. The shifts by 10 and 2 make 18 bits: 0x4D 0x61 gives 0x13584, indexes
				// 19, 22 and 4.
				int tailIndex = 0;
				if (pendingCount > 1) {
					byte0 = pendingBytes[tailIndex++];
				} else {
					byte0 = input[inputIndex++];
				}
				if (pendingCount > 0) {
					byte1 = pendingBytes[tailIndex++];
				} else {
					byte1 = input[inputIndex++];
				}
				pendingCount -= tailIndex;
				p = ((byte0 & 0xff) << 10) | ((byte1 & 0xff) << 2);

				output[outputIndex++] = alphabet[(p >> 12) & 0x3f];
				output[outputIndex++] = alphabet[(p >> 6) & 0x3f];
				output[outputIndex++] = alphabet[p & 0x3f];
				if (padding) {
					output[outputIndex++] = '=';
				}
				if (wrapLines) {
					if (useCarriageReturn) {
						output[outputIndex++] = '\r';
					}
					output[outputIndex++] = '\n';
				}
			} else if (wrapLines && outputIndex > 0 && groupsLeft != LINE_GROUP_COUNT) {
				// Terminate a partly filled last line.
				if (useCarriageReturn) {
					output[outputIndex++] = '\r';
				}
				output[outputIndex++] = '\n';
			}
			assert (pendingCount == 0);
			assert (inputIndex == inputEndIndex);
		} else {
			// Save remaining 1 or 2 bytes for next call
			if (inputIndex == inputEndIndex - 1) {
				// Only reached when isEnd is false; the main loop leaves at most two bytes, which
				// are kept for the next call.
				pendingBytes[pendingCount++] = input[inputIndex];
			} else if (inputIndex == inputEndIndex - 2) {
				pendingBytes[pendingCount++] = input[inputIndex];
				pendingBytes[pendingCount++] = input[inputIndex + 1];
			}
		}

		// Saving groupsLeft lets line wrapping continue correctly across chunks.
		outLength = outputIndex;
		groupsLeftOnLine = groupsLeft;

		return true;
	}
}
