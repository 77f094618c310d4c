package com.dalleria.onepass.oms.auth.utility.crypto;

import com.dalleria.onepass.oms.asm.api.ASMAccessDlgSDKHelper;

public class HexCodec {
    public static String toHex(final byte[] array, final int n, final int n2) {
        final int length = array.length;
        final int n3 = length / 16;
        final StringBuffer sb = new StringBuffer(256);
        for (int i = 0; i <= n3; ++i) {
            final StringBuffer sb2 = new StringBuffer(83);
            final int n4 = i * 16;
            for (int min = Math.min(16, length - n4), j = 0; j < min; ++j) {
                final int n5 = (array[n4 + j] >> 4) & 0xF;
                final int n6 = array[n4 + j] & 0xF;
                final char e = FileUtil.forDigit(n5, 16);
                final char e2 = FileUtil.forDigit(n6, 16);
                if (n == 0) {
                    sb2.append(Character.toLowerCase(e));
                    sb2.append(Character.toLowerCase(e2));
                }
                else {
                    sb2.append(Character.toUpperCase(e));
                    sb2.append(Character.toUpperCase(e2));
                }
                // No separator after the last byte.
                if (n2 == 1 && n4 + j != length - 1) {
                    sb2.append(ASMAccessDlgSDKHelper.decode(""));
                }
            }
            sb.append(sb2.toString());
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
        if (array.length % 2 == 1) {
            return null;
        }
        final byte[] array2 = new byte[array.length / 2];
        int n = 0;
        for (int n2 = 0; n2 < array.length; n2 += 2, ++n) {
            int n3;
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
        return fromHex(s.getBytes());
    }
}
