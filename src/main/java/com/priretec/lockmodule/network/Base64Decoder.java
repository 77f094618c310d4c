/*
 * Decodes a byte range in one call with android.util.Base64 using the flags given at construction.
 * The decoded bytes are copied to the start of the caller's output buffer, and their count goes to
 * outputLength. Malformed input, or a result longer than the buffer, gives false and leaves both
 * untouched.
 */
package com.priretec.lockmodule.network;

/**
 * Base64 디코더 (Base64Codec 플래그는 android.util.Base64와 같다).
 */
class Base64Decoder {
    final int flags;
    byte[] output;
    int outputLength;

    Base64Decoder(int flags, byte[] output) {
        this.flags = flags;
        this.output = output;
    }

    /**
     * input[offset, offset+length)를 디코딩해 output에 쓴다.
     * @return 잘못된 Base64이면 false
     */
    boolean process(byte[] input, int offset, int length, boolean finish) {
        byte[] decoded;
        try {
            decoded = android.util.Base64.decode(input, offset, length, flags);
        } catch (IllegalArgumentException e) {
            return false;
        }
        // Example: 8 unpadded Base64 characters decode to 6 bytes, so a 4-byte buffer is refused.
        if (decoded.length > output.length) {
            return false;
        }
        System.arraycopy(decoded, 0, output, 0, decoded.length);
        outputLength = decoded.length;
        return true;
    }
}
