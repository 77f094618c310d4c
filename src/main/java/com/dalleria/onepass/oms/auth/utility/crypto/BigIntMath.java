/*
 * Does big-number arithmetic by converting word arrays to BigInteger, computing, and converting
 * the result back to a fixed word count. toBig reads the first length words as a non-negative
 * value, least significant word first. toWords writes the low length words of a result and drops
 * any higher ones. add and subtract leave their result in the public buffers, and the other
 * operations return new arrays.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import java.math.BigInteger;

/**
 * Arithmetic on big numbers held as int words, least significant word first (as RsaPkcs.bytesToInts
 * makes them). add() leaves its sum in resultBuf and subtract() its difference in workBuf; both return
 * the number of words written.
 */
public class BigIntMath {
    public int[] resultBuf;
    public int[] workBuf;

    public static int byteLength(int[] words, int length) {
        // Gives the byte length of the value without leading zero bytes; zero gives 0, and a
        // 33-bit value gives (33+7)/8 = 5.
        return (toBig(words, length).bitLength() + 7) / 8;
    }

    public int[] modPow(int[] base, int baseLength, int[] exponent, int exponentLength, int[] modulus, int modulusLength) {
        BigInteger m = toBig(modulus, modulusLength);
        // For a positive modulus the result is below the modulus, so modulusLength words are
        // enough to hold it.
        return toWords(toBig(base, baseLength).modPow(toBig(exponent, exponentLength), m), modulusLength);
    }

    public int[] modExp(int[] base, int[] exponent, int[] modulus) {
        return modPow(base, base.length, exponent, exponent.length, modulus, modulus.length);
    }

    public int[] mod(int[] value, int length, int[] modulus, int modulusLength) {
        return toWords(toBig(value, length).mod(toBig(modulus, modulusLength)), modulusLength);
    }

    public int[] multiply(int[] a, int aLength, int[] b, int bLength) {
        // aLength + bLength words hold any product of the two inputs, so no high words are lost.
        return toWords(toBig(a, aLength).multiply(toBig(b, bLength)), aLength + bLength);
    }

    public int add(int[] a, int aLength, int[] b, int bLength) {
        // One extra word holds the carry; for example, two 1-word values 0xFFFFFFFF sum to
        // 0x1FFFFFFFE, which is stored as the words {0xFFFFFFFE, 1}.
        int length = Math.max(aLength, bLength) + 1;
        resultBuf = toWords(toBig(a, aLength).add(toBig(b, bLength)), length);
        return length;
    }

    // a must not be smaller than b
    public int subtract(int[] a, int aLength, int[] b, int bLength) {
        // Because a is at least b, the difference fits in aLength words.
        workBuf = toWords(toBig(a, aLength).subtract(toBig(b, bLength)), aLength);
        return aLength;
    }

    public int compare(int[] a, int aLength, int[] b, int bLength) {
        return toBig(a, aLength).compareTo(toBig(b, bLength));
    }

    static BigInteger toBig(int[] words, int length) {
        // One extra leading zero byte keeps the sign bit clear, so the value reads as non-negative
        // even when the top word's high bit is set.
        byte[] bytes = new byte[length * 4 + 1];
        for (int i = 0; i < length; ++i) {
            int word = words[i];
            int at = bytes.length - 1 - i * 4;
            bytes[at] = (byte) word;
            bytes[at - 1] = (byte) (word >>> 8);
            bytes[at - 2] = (byte) (word >>> 16);
            bytes[at - 3] = (byte) (word >>> 24);
        }
        return new BigInteger(bytes);
    }

    static int[] toWords(BigInteger value, int length) {
        int[] words = new int[length];
        for (int i = 0; i < length; ++i) {
            // intValue keeps the low 32 bits after each shift, so word i holds bits 32i through
            // 32i+31.
            words[i] = value.shiftRight(i * 32).intValue();
        }
        return words;
    }
}
