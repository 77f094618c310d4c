package com.dalleria.onepass.oms.auth.storage;

import com.dalleria.onepass.oms.asm.command.Version;
import com.dalleria.onepass.oms.auth.utility.crypto.SecureSession2;

import java.util.Arrays;

/**
 * Holds an aaid byte array together with its seq, mode, length and index.
 */
public class PayloadRecord {

    private byte[] aaid;
    private short mode;
    private int seq;
    private short length;
    private short index;

    /**
     * setter method
     * @param aaid  byte array
     */
    public void setAaid(byte[] aaid) {
        this.aaid = aaid;
    }

    /**
     * @param mode value of current mode
     */
    public void setMode(short mode) {
        this.mode = mode;
    }

    /**
     * @param seq seq value
     */
    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * @param length length value
     */
    public void setLength(short length) {
        this.length = length;
    }

    /**
     * @param index index value
     */
    public void setIndex(short index) {
        this.index = index;
    }

    /**
     * @return aaid as byte array
     */
    public byte[] getAaid() {
        return aaid;
    }

    /**
     * @return mode value
     */
    public short getMode() {
        return mode;
    }

    /**
     * @return seq value
     */
    public int getSeq() {
        return seq;
    }

    /**
     * @return length value
     */
    public short getLength() {
        return length;
    }

    /**
     * @return short value as index
     */
    public short getIndex() {
        return index;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(SecureSession2.xorDecode(""));
        sb.append(Arrays.toString(aaid));
        sb.append(Version.xorDecode(""));
        sb.append(seq);
        sb.append(SecureSession2.xorDecode(""));
        sb.append(mode);
        sb.append(Version.xorDecode(""));
        sb.append(length);
        sb.append(SecureSession2.xorDecode(""));
        sb.append(index);
        sb.append(Version.xorDecode(""));

        return sb.toString();
    }

    /**
     * XOR-decodes from the last character backwards, alternating the keys 0x78 and 0x41.
     */
    public static String decodeString(String xorString) {
        int length = xorString.length();
        char[] decodedString = new char[length];
        int i = length - 1;
        while (i >= 0) {
            char current = xorString.charAt(i);
            int next = i - 1;
            decodedString[i] = (char) (current ^ 0x78);
            if (next < 0) {
                break;
            }
            i = next - 1;
            decodedString[next] = (char) (xorString.charAt(next) ^ 0x41);
        }
        return new String(decodedString);
    }
}
