/*
 * Provides whole-file read and write helpers and small byte utilities; the extra read and write
 * names delegate to readFile and writeFile.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    public static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        // The buffer is sized from the file length up front. A missing file gives length 0 here,
        // and the stream constructor below then throws FileNotFoundException.
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // If the stream ends before the expected length, for example because the file
                // shrank after sizing, the read fails with the path as its message.
                if (n < 0) {
                    throw new IOException(path);
                }
                read += n;
            }
        } finally {
            in.close();
        }
        return data;
    }

    public static byte[] readBytes(String path) throws IOException {
        return readFile(path);
    }

    public static byte[] toBytes(String path) throws IOException {
        return readFile(path);
    }

    public static void writeFile(String path, byte[] data, boolean append) throws IOException {
        // With append true, data is added to the end of an existing file; with false, the file is
        // truncated or created.
        FileOutputStream out = new FileOutputStream(path, append);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    public static void write(String path, byte[] data, boolean append) throws IOException {
        writeFile(path, data, append);
    }

    // Big-endian, four bytes
    public static byte[] intToBytes(int value) {
        // For example, 0x01020304 gives the bytes {1, 2, 3, 4}.
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
    }

    public static char forDigit(int digit, int radix) {
        return Character.forDigit(digit, radix);
    }

    // Compares in time independent of where the arrays differ
    public static boolean bytesEqual(byte[] first, byte[] second) {
        if (first.length != second.length) {
            return false;
        }
        // Each pair's XOR is ORed into difference, which stays 0 only when every byte matches.
        int difference = 0;
        for (int i = 0; i < first.length; i++) {
            difference |= first[i] ^ second[i];
        }
        return difference == 0;
    }
}
