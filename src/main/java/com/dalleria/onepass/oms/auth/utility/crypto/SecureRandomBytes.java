/*
 * Supplies random bytes and a counter-based digest block. generate draws fresh bytes from one
 * SecureRandom shared by all instances, unless the static debugZeroFill switch is set. nextBlock
 * hashes a header built from counter together with seed and writes the result into block, so those
 * three fields are its state.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import java.security.SecureRandom;

public class SecureRandomBytes {
    private static final SecureRandom RANDOM = new SecureRandom();
    public int blockSize = 20;
    public byte[] seed = {};
    public short counter = 0;
    public byte[] block = new byte[blockSize];

    public SecureRandomBytes() {
    }

    public SecureRandomBytes(short nCounter) {
        counter = nCounter;
    }

    public byte[] generate(int nLength) {
        // When the switch is set, each call returns nLength copies of the character '0' instead of
        // random data.
        if (debugZeroFill) {
            byte[] truncated = new byte[nLength];
            for (int i = 0; i < nLength; ++i) {
                truncated[i] = '0';
            }
            return truncated;
        }

        byte[] ret = new byte[nLength];
        RANDOM.nextBytes(ret);

        return ret;
    }

    void nextBlock() {
        byte[] hdr = new byte[10];
        hdr[0] = (byte) ((counter >> 12) & 0x0f);
        hdr[1] = (byte) ((counter >> 8) & 0x0f);
        hdr[2] = (byte) ((counter >> 4) & 0x0f);
        hdr[3] = (byte) ((counter) & 0x0f);

        // Adding '0' maps 0 to 9 onto digit characters, and adding '7' (55) maps 10 to 15 onto A
        // to F, so counter 0x1A2F gives the text 1A2F.
        hdr[0] += (hdr[0] < 10 ? '0' : '7');    // 0~9 A~F
        hdr[1] += (hdr[1] < 10 ? '0' : '7');    // 0~9 A~F
        hdr[2] += (hdr[2] < 10 ? '0' : '7');    // 0~9 A~F
        hdr[3] += (hdr[3] < 10 ? '0' : '7');    // 0~9 A~F

        hdr[4] = 0x0e;
        hdr[5] = 0x02;
        hdr[6] = 0x05;
        hdr[7] = (byte) 0x0a;
        hdr[8] = (byte) 0x0c;
        hdr[9] = (byte) 0x0d;

        Sha1Digest md = new Sha1Digest();
        md.update(hdr, 0, 10);
        md.update(seed, 0, seed.length);
        md.doFinal(block, 0);
    }

    public static boolean debugZeroFill = false;
}
