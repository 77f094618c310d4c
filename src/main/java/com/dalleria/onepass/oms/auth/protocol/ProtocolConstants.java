/*
 * Public byte-array and String constants, all defined from empty string literals. The byte arrays
 * come from String.getBytes() with the platform default charset.
 */
package com.dalleria.onepass.oms.auth.protocol;

public class ProtocolConstants {
    /**
     * getBytes() runs once at class initialization, so each byte-array field is one array shared
     * by every user of the field.
     */
    public static final byte[] EMPTY_BYTES_D = "".getBytes();
    public static final byte[] EMPTY_BYTES_E = "".getBytes();
    public static final byte[] EMPTY_BYTES_F = "".getBytes();
    public static final byte[] EMPTY_BYTES_L = "".getBytes();
    public static final byte[] EMPTY_BYTES_S = "".getBytes();
    public static final byte[] EMPTY_BYTES_W = "".getBytes();
    public static final String EMPTY_TEXT_G = "";
    public static final String EMPTY_TEXT_H = "";
    public static final String EMPTY_TEXT_J = "";
    public static final String EMPTY_TEXT_K = "";
    public static final String EMPTY_TEXT_M = "";
    public static final String EMPTY_TEXT_N = "";
    public static final String EMPTY_TEXT_Q = "";
    public static final String EMPTY_TEXT_R = "";
    public static final String EMPTY_TEXT_T = "";
    public static final String EMPTY_TEXT_U = "";
    public static final String EMPTY_TEXT_V = "";
    public static final String EMPTY_TEXT_Y = "";
}
