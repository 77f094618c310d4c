package com.dalleria.onepass.oms.auth.utility.crypto;

/**
 * Compares byte strings as BerCodec.compareBytes does: 0 when equal.
 */
public class ByteComparator {
    /**
     * Holds no state. Each call compares through a fresh BerCodec.
     */
    public int compare(byte[] a, byte[] b) {
        return new BerCodec().compareBytes(a, b);
    }
}
