package com.dalleria.onepass.oms.auth.utility.crypto;

public class HmacSha1
{
    public static final int BLOCK_SIZE = 64;
    public byte[] keyPad;
    public int keyLength;
    Sha1Digest innerDigest;
    
    public HmacSha1(final byte[] array) {
        this.keyPad = new byte[64];
        this.keyLength = ((array.length > 64) ? 64 : array.length);
        System.arraycopy(array, 0, this.keyPad, 0, this.keyLength);
        final byte[] array2 = new byte[64];
        for (int i = 0; i < 64; ++i) {
            array2[i] = (byte)(this.keyPad[i] ^ 0x36);
        }
        (this.innerDigest = new Sha1Digest()).update(array2, 0, 64);
    }
    
    public void update(final byte[] array) {
        this.innerDigest.update(array, 0, array.length);
    }
    
    public byte[] finish() {
        final byte[] array = new byte[20];
        this.innerDigest.doFinal(array, 0);
        final byte[] array2 = new byte[64];
        for (int i = 0; i < 64; ++i) {
            array2[i] = (byte)(this.keyPad[i] ^ 0x5C);
        }
        final Sha1Digest sha1Digest = new Sha1Digest();
        sha1Digest.update(array2, 0, 64);
        sha1Digest.update(array, 0, 20);
        final byte[] array3 = new byte[20];
        sha1Digest.doFinal(array3, 0);
        return array3;
    }
}
