/*
 * Encodes a byte range in one call with android.util.Base64 using the construction flags, copies
 * the result to the start of output, records its length and returns true. The doPadding,
 * addNewlines and crlf fields are read from the flag bits: padding unless NO_PADDING, line breaks
 * unless NO_WRAP, and CRLF when CRLF is set.
 */
package com.priretec.lockmodule.network;

/**
 * Base64 인코더 (Base64Codec 플래그는 android.util.Base64와 같다).
 */
class Base64Encoder {
    final int flags;
    final boolean doPadding;
    final boolean addNewlines;
    final boolean crlf;
    byte[] output;
    int outputLength;

    Base64Encoder(int flags, byte[] output) {
        this.flags = flags;
        this.output = output;
        this.doPadding = (flags & Base64Codec.NO_PADDING) == 0;
        this.addNewlines = (flags & Base64Codec.NO_WRAP) == 0;
        this.crlf = (flags & Base64Codec.CRLF) != 0;
    }

    /**
     * input[offset, offset+length)를 인코딩해 output에 쓴다.
     */
    boolean process(byte[] input, int offset, int length, boolean finish) {
        // Example: 3 input bytes with NO_WRAP give 4 output bytes, and 4 input bytes give 8 with
        // padding.
        byte[] encoded = android.util.Base64.encode(input, offset, length, flags);
        System.arraycopy(encoded, 0, output, 0, encoded.length);
        outputLength = encoded.length;
        return true;
    }
}
