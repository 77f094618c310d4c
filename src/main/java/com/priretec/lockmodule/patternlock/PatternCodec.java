package com.priretec.lockmodule.patternlock;

import android.util.Base64;

import com.dalleria.onepass.pattern.m.PatternResultKeys;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class PatternCodec {

    private PatternCodec() {}

    private static String toBase64(byte[] data){
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static byte[] fromBase64(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }

    /**
     * Serializes a pattern into an array of bytes (row-major, 0-indexed a1=0).
     * @param pattern the pattern as a list of cells
     * @param columnCount the number of columns used to index squares in the pattern
     * @return a byte array consisting of cells in row-major order (row#0 col#0, row#0 col#1, ... row#1 col#0, ... ) and 0-indexed i.e. a1=row0:col0=0. e.g. a 3x3 grid pattern L shaped starting from top looks like [0,1,2,5,8] with column count is 3
     */
    public static byte[] serializeWithKey(List<PatternCell> pattern, int columnCount) {

        int size = pattern.size();
        byte[] bytes = new byte[size];

        for (int i = 0; i < size; i++) {
            PatternCell cell  = pattern.get(i);
            bytes[i] = (byte) (cell.getRow() * columnCount + cell.getColumn());
        }

        return bytes;

    }

    public static byte[] serialize(List<PatternCell> pattern) {
        return serializeWithKey(pattern, 3);
    }

    /**
     * Deserialize a pattern, given as an array of row-major, 0-indexed cells.
     * Expects an array of cells in row-major order (row#0 col#0, row#0 col#1, ... row#1 col#0, ... ) and 0-indexed i.e. a1=row0:col0=0. e.g. a 3x3 grid pattern L shaped starting from top looks like [0,1,2,5,8] with column count is 3
     * @param bytes the encoded pattern in an array of bytes, 0-indexed (a1=(0,0)=0)
     * @param columnCount the number of columns used to index squares in the pattern, must be the same as that used to serialize the pattern
     * @return a pattern
     */
    public static List<PatternCell> deserializeWithKey(byte[] bytes, int columnCount)  {
        List<PatternCell> pattern = new ArrayList<>();

        for (byte cellIndex : bytes) {
            int row = cellIndex / columnCount;
            int col = cellIndex % columnCount;
            PatternCell cell = PatternCell.of(row, col);
            pattern.add(cell);
        }

        return pattern;
    }

    public static List<PatternCell> deserialize(byte[] bytes) {
        return deserializeWithKey(bytes, 3);
    }

    public static String encodeWithKey(List<PatternCell> pattern, int columnCount) {
        return toBase64(serializeWithKey(pattern, columnCount));
    }

    public static String encode(List<PatternCell> pattern) {
        return encodeWithKey(pattern, 3);
    }

    public static List<PatternCell> decodeWithKey(String pattern, int columnCount) {
            return deserializeWithKey(fromBase64(pattern), columnCount);
    }
    public static List<PatternCell> decode(String pattern) {
        return decodeWithKey(pattern, 3);
    }

    private static byte[] digest(byte[] input) {
        try {
            MessageDigest md = MessageDigest.getInstance(PatternResultKeys.xorDecodeString(""));
            return md.digest(input);
        } catch (NoSuchAlgorithmException nsae) {
            throw new RuntimeException(nsae);
        }
    }

    public static byte[] hashWithKey(List<PatternCell> pattern, int columnCount) {
        return digest(serializeWithKey(pattern, columnCount));
    }

    public static byte[] hash(List<PatternCell> pattern) {
        return hashWithKey(pattern, 3);
    }

    public static String hashStringWithKey(List<PatternCell> pattern, int columnCount) {
        return toBase64(hashWithKey(pattern, columnCount));
    }

    public static String hashString(List<PatternCell> pattern) {
        return hashStringWithKey(pattern, 3);
    }


}
