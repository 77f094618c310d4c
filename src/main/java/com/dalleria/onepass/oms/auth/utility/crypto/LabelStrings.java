/*
 * Holds two pass-through string methods that return their argument unchanged, and build. build
 * assembles a DER SEQUENCE from an already-encoded certificate, the key info's trailer wrapped as
 * an OCTET STRING, and an optional UTF-8 client string.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import java.nio.charset.StandardCharsets;

public class LabelStrings {
    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }

    // SEQUENCE { certificate, OCTET STRING random of the private key, UTF8String client info (optional) }
    public byte[] build(byte[] cert, ParsedEnvelope keyInfo, String clientInfo) {
        BerCodec codec = new BerCodec();
        byte[] random = codec.wrapOctetString(keyInfo.getTrailer());
        // A null clientInfo leaves the third element out entirely instead of writing an empty
        // string.
        byte[] info = clientInfo == null ? new byte[0] : codec.wrapTlv(BerCodec.TAG_UTF8_STRING, clientInfo.getBytes(StandardCharsets.UTF_8));
        // cert is copied unchanged, so it must already be a complete DER element.
        byte[] content = new byte[cert.length + random.length + info.length];
        System.arraycopy(cert, 0, content, 0, cert.length);
        System.arraycopy(random, 0, content, cert.length, random.length);
        System.arraycopy(info, 0, content, cert.length + random.length, info.length);
        return codec.wrapSequence(content);
    }
}
