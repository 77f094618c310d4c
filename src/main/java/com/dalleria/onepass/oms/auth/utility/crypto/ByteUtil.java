package com.dalleria.onepass.oms.auth.utility.crypto;

import java.nio.charset.StandardCharsets;

public class ByteUtil {
    // 0 when equal, as BerCodec.compareBytes
    public static int compare(byte[] a, byte[] b) {
        return new BerCodec().compareBytes(a, b);
    }

    // The first length bytes read as UTF-8 text (a certificate's UTF8String)
    public static char[] toChars(byte[] bytes, int length) {
        // Bytes past length are ignored. Malformed UTF-8 sequences become replacement characters
        // instead of failing.
        return new String(bytes, 0, length, StandardCharsets.UTF_8).toCharArray();
    }
}
