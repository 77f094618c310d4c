package com.dalleria.onepass.oms.asm.utility;

/**
 * Base64 디코더 ({@link Base64Encoder} 의 짝).
 * 표준 또는 URL-safe 알파벳을 읽고, 공백/줄바꿈은 건너뛰며, '=' 패딩은 있어도 없어도 된다.
 */
class Base64Decoder extends Base64Coder {

	// 문자 -> 6비트 값. -1: 잘못된 문자, -2: 건너뛰는 공백, -3: 패딩('=')
	private static final int SKIP = -2;
	private static final int PAD = -3;

	private final int[] table;

	// 아직 출력하지 않은 비트와 그 개수
	private int bits;
	private int bitCount;
	// 패딩을 만난 뒤에는 패딩/공백만 올 수 있다
	private boolean padded;

	public Base64Decoder(int flags, byte[] output) {
		outputBytes = output;
		table = buildTable((flags & Base64Codec.URL_SAFE) != 0);
	}

	private static int[] buildTable(boolean urlSafe) {
		int[] t = new int[256];
		for (int i = 0; i < t.length; i++) {
			t[i] = -1;
		}
		for (int i = 0; i < 26; i++) {
			t['A' + i] = i;
			t['a' + i] = 26 + i;
		}
		for (int i = 0; i < 10; i++) {
			t['0' + i] = 52 + i;
		}
		t[urlSafe ? '-' : '+'] = 62;
		t[urlSafe ? '_' : '/'] = 63;
		t[' '] = SKIP;
		t['\t'] = SKIP;
		t['\r'] = SKIP;
		t['\n'] = SKIP;
		t['='] = PAD;
		return t;
	}

	// 입력 바이트 수에 대해 나올 수 있는 최대 출력 크기
	@Override
	public int getMaxOutputSize(int inputByteCount) {
		// This is an upper bound with slack: 100 input characters give 75 + 10 = 85 bytes.
		return inputByteCount * 3 / 4 + 10;
	}

	@Override
	public boolean process(byte[] input, int offset, int byteCount, boolean isEnd) {
		int outIndex = 0;
		int end = offset + byteCount;

		for (int i = offset; i < end; i++) {
			int value = table[input[i] & 0xff];
			if (value == SKIP) {
				continue;
			}
			if (value == PAD) {
				// 패딩은 2비트(xx==) 또는 4비트(xxx=)가 남았을 때만 올 수 있다
				if (!padded && bitCount != 4 && bitCount != 2) {
					return false;
				}
				padded = true;
				continue;
			}
			if (value < 0 || padded) {
				return false;
			}
			// Each character adds 6 bits. Once 8 or more are held, one byte is written and only
			// the remaining 0, 2 or 4 bits are kept.
			bits = (bits << 6) | value;
			bitCount += 6;
			if (bitCount >= 8) {
				bitCount -= 8;
				outputBytes[outIndex++] = (byte) (bits >> bitCount);
				bits &= (1 << bitCount) - 1;
			}
		}

		// Each call writes from index 0, so the caller must take the bytes before the next call.
		outLength = outIndex;

		if (isEnd) {
			// 6비트만 남으면 완성되지 않은 문자 하나가 남은 것이다
			if (bitCount == 6) {
				return false;
			}
			// State is cleared only at the end, so a 4-character group may span several calls.
			bits = 0;
			bitCount = 0;
			padded = false;
		}
		return true;
	}
}
