/*
 * Decodes a BER SEQUENCE of two INTEGERs into arrays of 32-bit words: the first INTEGER goes into
 * modulus and the second into exponent, each with its word count. decodeFrom drives the parse and
 * calls decodeWords twice. decodeWords hands its results back through the fields wordCount and
 * encodedLength, so decodeFrom must read them right after each call, before the next call
 * overwrites them.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import com.dalleria.onepass.oms.asm.context.FailAuthContext;
import com.dalleria.onepass.oms.asm.context.SPassAdditionalDataContext;

public class BigNumber {
    public int exponentLength;
    int wordCount;
    public int[] exponent;
    public int[] modulus;
    int encodedLength;
    public int modulusLength;
    public static final int MAX_WORDS = 64;

    public BigNumber() {
        this.modulus = new int[MAX_WORDS + 1];
        this.exponent = new int[33];
    }

    public BigNumber(final byte[] array) throws OmsException {
        this.decodeFrom(array);
    }

    public void decodeFrom(final byte[] array) throws OmsException {
        final BerCodec berCodec = new BerCodec();
        if (array == null) {
            throw new OmsException(SPassAdditionalDataContext.xorDecode(""));
        }
        final Asn1Element parseSequence = berCodec.parseSequence(array, 0);
        int n = 0 + parseSequence.headerLength;
        // The outer SEQUENCE must span the whole input, so extra or missing bytes after it raise
        // an exception.
        if (parseSequence.contentLength + n != array.length) {
            throw new OmsException(FailAuthContext.xorDecode(""));
        }
        this.modulus = this.decodeWords(array, n);
        this.modulusLength = this.wordCount;
        // Moves past the first INTEGER by the length decodeWords recorded, so the second
        // decodeWords call starts at the exponent.
        n += this.encodedLength;
        this.exponent = this.decodeWords(array, n);
        this.exponentLength = this.wordCount;
    }

    public int[] decodeWords(final byte[] array, final int n) throws OmsException {
        final Asn1Element parseInteger = new BerCodec().parseInteger(array, n);
        final int n2 = n + parseInteger.headerLength;
        int i = 0;
        // Skip leading zero bytes of the integer.
        while (parseInteger.content[i] == 0) {
            ++i;
        }
        // Rounds the remaining byte count up to whole words. For example, 129 content bytes with
        // one leading zero give (128 + 3) / 4 = 32 words; anything over 64 words (2048 bits) is
        // rejected.
        this.wordCount = (parseInteger.contentLength - i + 3) / 4;
        if (this.wordCount > 64) {
            throw new OmsException(SPassAdditionalDataContext.xorDecode("") + this.wordCount);
        }
        this.encodedLength = n2 - n;
        return RsaPkcs.bytesToIntsOffset(parseInteger.content, i);
    }
}
