/*
 * Wraps the codec with fixed flags: encoding always combines URL_SAFE, NO_WRAP and NO_PADDING,
 * while decoding passes URL_SAFE alone.
 */
package com.priretec.lockmodule.network;

/**
 * URL-safe Base64 유틸리티 클래스.
 */
public class Base64Util {

    public static byte[] encode(byte[] data) {
        return Base64Codec.encode(data, Base64Codec.URL_SAFE | Base64Codec.NO_WRAP | Base64Codec.NO_PADDING);
    }

    public static String encodeToString(byte[] data) {
        return Base64Codec.encodeToString(data, Base64Codec.URL_SAFE | Base64Codec.NO_WRAP | Base64Codec.NO_PADDING);
    }

    public static byte[] decode(byte[] encoded) {
        return Base64Codec.decode(encoded, Base64Codec.URL_SAFE);
    }

    public static byte[] decodeString(String encoded) {
        return Base64Codec.decodeString(encoded, Base64Codec.URL_SAFE);
    }
}
