/*
 * Converts between bytes and hexadecimal text. toHex builds rows of up to 16 bytes and joins them
 * with nothing between rows. Int flags choose letter case and whether a separator goes between
 * bytes, and the four wrappers fix those flags. fromHex turns pairs of ASCII hex digits back into
 * bytes.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import com.dalleria.onepass.oms.asm.api.ASMAccessDlgSDKHelper;

public class HexCodec {
    public static String toHex(final byte[] bytes, final int upperCase, final int spaced) {
        final int length = bytes.length;
        // The loop runs fullRows + 1 times. For 32 input bytes the third row has min(16, 0) = 0
        // bytes and adds an empty string, so output is unchanged.
        final int fullRows = length / 16;
        final StringBuffer sb = new StringBuffer(256);
        for (int i = 0; i <= fullRows; ++i) {
            final StringBuffer row = new StringBuffer(83);
            final int rowStart = i * 16;
            for (int min = Math.min(16, length - rowStart), j = 0; j < min; ++j) {
                // Masking with 0xF after the shift removes sign bits. For example, byte -1 gives
                // nibbles 15 and 15, which print as "ff" or "FF".
                final int highNibble = (bytes[rowStart + j] >> 4) & 0xF;
                final int lowNibble = bytes[rowStart + j] & 0xF;
                final char highDigit = FileUtil.forDigit(highNibble, 16);
                final char lowDigit = FileUtil.forDigit(lowNibble, 16);
                if (upperCase == 0) {
                    row.append(Character.toLowerCase(highDigit));
                    row.append(Character.toLowerCase(lowDigit));
                }
                else {
                    row.append(Character.toUpperCase(highDigit));
                    row.append(Character.toUpperCase(lowDigit));
                }
                // No separator after the last byte.
                if (spaced == 1 && rowStart + j != length - 1) {
                    row.append(ASMAccessDlgSDKHelper.decode(""));
                }
            }
            sb.append(row.toString());
        }
        return sb.toString();
    }

    public static String toHexUpper(final byte[] array) {
        return toHex(array, 1, 0);
    }

    public static String toHexLower(final byte[] array) {
        return toHex(array, 0, 0);
    }

    public static String toHexUpperSpaced(final byte[] array) {
        return toHex(array, 1, 1);
    }

    public static String toHexLowerSpaced(final byte[] array) {
        return toHex(array, 0, 1);
    }

    public static byte[] fromHex(final byte[] array) {
        // An odd number of characters cannot form whole bytes, so the method returns null; for
        // example, "abc" gives null.
        if (array.length % 2 == 1) {
            return null;
        }
        final byte[] array2 = new byte[array.length / 2];
        int n = 0;
        for (int n2 = 0; n2 < array.length; n2 += 2, ++n) {
            int n3;
            // Bytes at or above 'a' are treated as lowercase letters, bytes below 'A' as digits,
            // and the rest as uppercase letters. For example, "3F" gives (3 << 4) + 15 = 0x3F.
            if (array[n2] >= 97) {
                n3 = array[n2] - 97;
                n3 += 10;
            }
            else if (array[n2] < 65) {
                n3 = array[n2] - 48;
            }
            else {
                n3 = array[n2] - 65;
                n3 += 10;
            }
            array2[n] = (byte)((n3 << 4) + ((array[n2 + 1] >= 97) ? (array[n2 + 1] - 97 + 10) : ((array[n2 + 1] >= 65) ? (array[n2 + 1] - 65 + 10) : (array[n2 + 1] - 48))));
        }
        return array2;
    }

    public static byte[] fromHexString(final String s) {
        // getBytes uses the platform default charset; hex digits are plain ASCII in common
        // charsets.
        return fromHex(s.getBytes());
    }
}
