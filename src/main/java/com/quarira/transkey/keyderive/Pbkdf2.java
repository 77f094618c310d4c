/*
 * Computes PBKDF2 output with a JCA MAC as the pseudorandom function. pbkdf2 keys the MAC with the
 * password bytes and passes it to expandBlocks, which fills the result buffer one block at a time.
 * That one MAC instance is used for the whole run, so expandBlocks needs it already initialised
 * with the password as key.
 */
package com.quarira.transkey.keyderive;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Pbkdf2 {
    // Fills res with keyLen bytes of PBKDF2 output, one MAC-sized block at a time.
    public static void expandBlocks(Mac mac, byte[] salt, int iterationCount, byte[] res, int keyLen) throws GeneralSecurityException {
        int hLen = mac.getMacLength();
        // Rejects lengths above (2^32 - 1) MAC lengths, the most a 32-bit block counter can index.
        // Doing the product in doubles avoids int overflow.
        if (((double) keyLen) > (Math.pow(2.0d, 32.0d) - 1.0d) * ((double) hLen)) {
            throw new GeneralSecurityException(KeyDeriver.decodeString(""));
        }
        int block;
        byte[] u = new byte[hLen];
        byte[] out = new byte[hLen];
        byte[] saltBlock = new byte[(salt.length + 4)];
        // For example, keyLen 64 with a 20-byte HMAC-SHA1 output gives 4 blocks, and the last
        // block contributes 64 - 3*20 = 4 bytes.
        int blockCount = (int) Math.ceil(((double) keyLen) / ((double) hLen));
        int lastLen = keyLen - ((blockCount - 1) * hLen);
        System.arraycopy(salt, 0, saltBlock, 0, salt.length);
        for (block = 1; block <= blockCount; block++) {
            // Writes the 1-based block index in big-endian order after the salt, reusing one
            // buffer for every block.
            saltBlock[salt.length + 0] = (byte) ((block >> 24) & 255);
            saltBlock[salt.length + 1] = (byte) ((block >> 16) & 255);
            saltBlock[salt.length + 2] = (byte) ((block >> 8) & 255);
            saltBlock[salt.length + 3] = (byte) ((block >> 0) & 255);
            mac.update(saltBlock);
            // doFinal resets the MAC, so the next update starts a fresh HMAC under the same key.
            mac.doFinal(u, 0);
            System.arraycopy(u, 0, out, 0, hLen);
            // An iterationCount of 1 or less leaves out equal to the first MAC output.
            for (int count = 1; count < iterationCount; count++) {
                mac.update(u);
                mac.doFinal(u, 0);
                for (int k = 0; k < hLen; k++) {
                    out[k] = (byte) (out[k] ^ u[k]);
                }
            }
            System.arraycopy(out, 0, res, (block - 1) * hLen, block == blockCount ? lastLen : hLen);
        }
    }

    public static byte[] pbkdf2(String macAlgorithm, byte[] password, byte[] salt, int iterationCount, int keyLen) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(macAlgorithm);
        mac.init(new SecretKeySpec(password, macAlgorithm));
        byte[] res = new byte[keyLen];
        expandBlocks(mac, salt, iterationCount, res, keyLen);
        return res;
    }
}
