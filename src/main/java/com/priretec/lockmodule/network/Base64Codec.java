/*
 * Turns bytes into Base64 and back through Base64Encoder and Base64Decoder, sizing each output
 * array before processing. Decoding reserves an upper-bound buffer and trims it to the count the
 * decoder reports. Encoding computes the exact length from the input size and flags, then has the
 * encoder fill that array in one final pass. The string variants wrap these byte methods.
 */
package com.priretec.lockmodule.network;

import com.priretec.lockmodule.CharsetNames;
import com.dalleria.onepass.pattern.m.PatternResultKeys;

import java.io.UnsupportedEncodingException;

/**
 * Base64 인코딩/디코딩 클래스.
 */
class Base64Codec {

    /**
     * The flags are distinct powers of two, so callers combine them with bitwise OR, and DEFAULT
     * means no flag is set.
     */
    public static final int DEFAULT = 0;
    public static final int NO_PADDING = 1;
    public static final int NO_WRAP = 2;
    public static final int CRLF = 4;
    public static final int URL_SAFE = 8;
    public static final int NO_CLOSE = 16;

    public static byte[] decode(byte[] input, int flags) {
        return decodeRange(input, 0, input.length, flags);
    }

    public static byte[] decodeRange(byte[] input, int offset, int length, int flags) {
        // Every 4 input characters yield at most 3 bytes, so length * 3 / 4 bounds the output; for
        // example, 8 characters reserve 6 bytes.
        Base64Decoder decoder = new Base64Decoder(flags, new byte[length * 3 / 4]);

        // A false result from the final decode pass rejects the whole input with
        // IllegalArgumentException instead of returning partial bytes.
        if (!decoder.process(input, offset, length, true)) {
            throw new IllegalArgumentException(PatternResultKeys.xorDecodeString(""));
        }

        // The buffer is returned as is when it was filled exactly,
        // otherwise a truncated copy of the meaningful part is returned.
        if (decoder.outputLength == decoder.output.length) {
            return decoder.output;
        } else {
            // For example, a 4-character input reserves 3 bytes; if the decoder reports 2, a
            // 2-byte copy is returned.
            byte[] truncated = new byte[decoder.outputLength];
            System.arraycopy(decoder.output, 0, truncated, 0, decoder.outputLength);
            return truncated;
        }
    }

    public static byte[] decodeString(String string, int flags) {
        // getBytes() here uses the platform default charset.
        return decode(string.getBytes(), flags);
    }

    public static byte[] encode(byte[] input, int flags) {
        return encodeRange(input, 0, input.length, flags);
    }

    public static byte[] encodeRange(byte[] input, int offset, int length, int flags) {
        Base64Encoder encoder = new Base64Encoder(flags, null);

        // For 5 input bytes, the one full group gives 4 characters; the remaining 2 bytes add 4
        // more with padding (8 in total) or 3 without (7).
        int output_length = (length / 3) * 4;
        if (encoder.doPadding) {
            if (length % 3 > 0) {
                output_length += 4;
            }
        } else {
            switch (length % 3) {
            case 1:
                output_length += 2;
                break;
            case 2:
                output_length += 3;
                break;
            }
        }
        if (encoder.addNewlines && length > 0) {
            // One line break is counted per started 57-byte block of input, two bytes each when
            // crlf is set; for example, 58 bytes count two breaks.
            output_length += (((length - 1) / 57) + 1) * (encoder.crlf ? 2 : 1);
        }

        encoder.output = new byte[output_length];
        encoder.process(input, offset, length, true);

        // The assert runs only when assertions are enabled.
        assert encoder.outputLength == output_length;

        return encoder.output;
    }

    public static String encodeToString(byte[] input, int flags) {
        try {
            // Resolving the charset name can only raise UnsupportedEncodingException here, and it
            // is rethrown unchecked as AssertionError.
            return new String(encode(input, flags), CharsetNames.decodeString(""));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    public static String encodeRangeToString(byte[] input, int offset, int length, int flags) {
        try {
            return new String(encodeRange(input, offset, length, flags), PatternResultKeys.xorDecodeString(""));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private Base64Codec() {}

}
