/*
 * Computes an HMAC with SHA-1. The constructor fits the key into a 64-byte block and starts the
 * inner hash with key XOR 0x36. update feeds message data into that hash. finish hashes key XOR
 * 0x5C followed by the 20-byte inner result and returns the 20-byte MAC.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

public class HmacSha1
{
    public static final int BLOCK_SIZE = 64;
    public byte[] keyPad;
    public int keyLength;
    Sha1Digest innerDigest;
    
    public HmacSha1(byte[] key) {
        this.keyPad = new byte[BLOCK_SIZE];
        // A key longer than 64 bytes is replaced by its 20-byte SHA-1 digest. A shorter key leaves
        // the rest of the new keyPad as zeros, which is the padding the block needs.
        if (key.length > BLOCK_SIZE) {
            key = new Sha1Digest().digest(key);
        }
        this.keyLength = key.length;
        System.arraycopy(key, 0, this.keyPad, 0, this.keyLength);
        final byte[] innerPad = new byte[BLOCK_SIZE];
        for (int i = 0; i < BLOCK_SIZE; ++i) {
            innerPad[i] = (byte)(this.keyPad[i] ^ 0x36);
        }
        (this.innerDigest = new Sha1Digest()).update(innerPad, 0, BLOCK_SIZE);
    }
    
    public void update(final byte[] data) {
        this.innerDigest.update(data, 0, data.length);
    }
    
    public byte[] finish() {
        final byte[] innerHash = new byte[Sha1Digest.DIGEST_LENGTH];
        this.innerDigest.doFinal(innerHash, 0);
        final byte[] outerPad = new byte[BLOCK_SIZE];
        for (int i = 0; i < BLOCK_SIZE; ++i) {
            outerPad[i] = (byte)(this.keyPad[i] ^ 0x5C);
        }
        // The outer hash covers 64 pad bytes plus the 20-byte inner hash, 84 bytes in all.
        final Sha1Digest sha1Digest = new Sha1Digest();
        sha1Digest.update(outerPad, 0, BLOCK_SIZE);
        sha1Digest.update(innerHash, 0, Sha1Digest.DIGEST_LENGTH);
        final byte[] mac = new byte[Sha1Digest.DIGEST_LENGTH];
        sha1Digest.doFinal(mac, 0);
        return mac;
    }
}
