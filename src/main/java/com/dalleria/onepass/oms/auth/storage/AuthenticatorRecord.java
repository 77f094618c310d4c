/*
 * Mutable holder for one stored record: an AAID and a sequence number, plus width, height and five
 * byte-sized attributes. AuthInfoProvider.attachRegistrations uses the AAID and sequence number
 * together to look up payload rows, and copies the other fields into an AuthDataBlock. The getters
 * and setters pass the aaid array by reference, so it is shared with whoever set or read it.
 */
package com.dalleria.onepass.oms.auth.storage;

import com.dalleria.onepass.oms.asm.command.AuthenticateOut;
import com.dalleria.onepass.oms.auth.message.AuthInfoProvider;

import java.util.Arrays;

public class AuthenticatorRecord {
    private byte[] aaid;
    private int seq;
    private int width;
    private int height;
    private byte bitDepth;
    private byte colorType;
    private byte compression;
    private byte filter;
    private byte interlace;

    public byte [] getAaid() {
        return aaid;
    }
    public byte getBitDepth() {
        return bitDepth;
    }
    public byte getColorType() {
        return colorType;
    }
    public byte getCompression() {
        return compression;
    }
    public byte getFilter() {
        return filter;
    }
    public int getHeight() {
        return height;
    }
    public byte getInterlace() {
        return interlace;
    }
    public int getSeq() { return seq; }
    public int getWidth() { return width; }

    public void setAaid(byte[] value) {
        aaid = value;
    }
    public void setBitDepth(byte value) {
        bitDepth = value;
    }
    public void setColorType(byte value) {
        colorType = value;
    }
    public void setCompression(byte value) {
        compression = value;
    }
    public void setFilter(byte value) {
        filter = value;
    }
    public void setHeight(int value) {
        height = value;
    }
    public void setInterlace(byte value) {
        interlace = value;
    }
    public void setSeq(int value) { seq = value; }
    public void setWidth(int value) { width = value; }

    @Override
    public String toString() {
        // Separators alternate between AuthenticateOut.xorDecode and
        // AuthInfoProvider.decodeString, with one before each value and one after the last. aaid
        // is rendered through Arrays.toString, so a null array prints as "null" instead of
        // throwing.
        StringBuilder builder = new StringBuilder();
        builder.append(AuthenticateOut.xorDecode(""));
        builder.append(Arrays.toString(aaid));
        builder.append(AuthInfoProvider.decodeString(""));
        builder.append(seq);
        builder.append(AuthenticateOut.xorDecode(""));
        builder.append(width);
        builder.append(AuthInfoProvider.decodeString(""));
        builder.append(height);
        builder.append(AuthenticateOut.xorDecode(""));
        builder.append(bitDepth);
        builder.append(AuthInfoProvider.decodeString(""));
        builder.append(colorType);
        builder.append(AuthenticateOut.xorDecode(""));
        builder.append(compression);
        builder.append(AuthInfoProvider.decodeString(""));
        builder.append(filter);
        builder.append(AuthenticateOut.xorDecode(""));
        builder.append(interlace);
        builder.append(AuthInfoProvider.decodeString(""));
        return builder.toString();
    }
}
