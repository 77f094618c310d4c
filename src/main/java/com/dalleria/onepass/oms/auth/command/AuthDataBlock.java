/*
 * Converts between a byte buffer and a record of two ints, five single-byte fields and an optional
 * array of ExtensionEntry triples. parse checks a two-byte tag against AuthenticatorBlockTag and
 * reads a two-byte length. It then reads the 13-byte fixed body from offset 4 and six bytes per
 * entry from offset 17. toBytes writes the same layout back, sizing the buffer from computeLength.
 * Index errors in either direction surface as AuthException.
 */
package com.dalleria.onepass.oms.auth.command;

import com.dalleria.onepass.oms.asm.context.SPassAdditionalDataContext;
import com.dalleria.onepass.oms.auth.utility.crypto.LabelStrings;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.TLVHelper;

import java.util.Arrays;

public class AuthDataBlock {

    /**
     * Two-byte tag that must open the buffer given to parse and that toBytes writes at offset 0.
     */
    private static final short AuthenticatorBlockTag = (short) 0x280B;

    private int width;
    private int height;

    private byte bitDepth;
    private byte colorType;
    private byte compression;
    private byte filter;
    private byte interlace;

    /**
     * Null when the block carries no extension entries. parse sets it so when the length field
     * covers only the fixed body, and computeLength and toBytes then add nothing for entries.
     */
    private ExtensionEntry[] entries;

    /**
     * Throws AuthException on null input, a wrong tag, an entry area that is not a multiple of six
     * bytes, or a read past the end of data.
     */
    public static AuthDataBlock parse(byte[] data) throws AuthException {
        try {
            AuthDataBlock authDataBlock = new AuthDataBlock();

            //check data for null
            if (data == null) {
                throw new AuthException();
            }
            //check AuthenticatorBlockTag
            if (TLVHelper.getTag(data, 0) != AuthenticatorBlockTag) {
                throw new AuthException();
            }
            // set the remain length of data
            short remainLen = TLVHelper.getLength(data, 2);
            authDataBlock.setWidth(TLVHelper.getIntValue(data, 4));
            authDataBlock.setHeight(TLVHelper.getIntValue(data, 8));
            authDataBlock.setBitDepth(data[12]);
            authDataBlock.setColorType(data[13]);
            authDataBlock.setCompression(data[14]);
            authDataBlock.setFilter(data[15]);
            authDataBlock.setInterlace(data[16]);

            // index sums the 13 bytes of fixed fields so it can be compared with remainLen to find
            // how many bytes are left for entries.
            short index = 0;
            index += 4; // WIDTH
            index += 4; // HEIGHT
            index += 1; //BITDEPTH
            index += 1; //COLORTYPE
            index += 1; //COMPRESSION
            index += 1; //FILTER
            index += 1; //INTERLACE

            // no extension entries
            if (remainLen == index) {
                authDataBlock.setEntries(null);
                return authDataBlock;
            }

            //check remaining entry fields
            int entryBytes = remainLen - index;
            //extension entry size = 6, check remaining length is acceptable
            if (entryBytes % 6 != 0) {
                throw new AuthException();
            }
            int entrySize = entryBytes / 6;
            ExtensionEntry[] entries = new ExtensionEntry[entrySize];

            ExtensionEntry entry;
            Short sValue;
            int i = 0;
            // Entries follow the 4-byte header and the 13 fixed bytes, hence offset 17. Each entry
            // is three two-byte values read in first, second, third order.
            int startIndex = 17;
            while (i < entries.length) {
                entry = new ExtensionEntry();

                sValue = TLVHelper.getShortValue(data, startIndex);
                entry.setFirstValue(sValue);
                startIndex += 2;

                sValue = TLVHelper.getShortValue(data, startIndex);
                entry.setSecondValue(sValue);
                startIndex += 2;

                sValue = TLVHelper.getShortValue(data, startIndex);
                entry.setThirdValue(sValue);
                startIndex += 2;

                entries[i] = entry;
                i++;
            }
            authDataBlock.setEntries(entries);
            return authDataBlock;

        } catch (IndexOutOfBoundsException e) {
            throw new AuthException();
        }
    }

    /**
     * Returns the value for the length field, which excludes the 4-byte header: 13 fixed bytes
     * plus 6 per entry, e.g. 13 with null entries or 25 with two entries.
     */
    int computeLength() {
        int len = 4; // Width
        len += 4; // Height
        len += 1; // BitDepth
        len += 1; // ColorType
        len += 1; // Compression
        len += 1; // Filter
        len += 1; // Interlace
        if (entries != null) {
            len += entries.length * 6; // Extension Entries
        }
        return len;
    }


    /**
     * Writes tag, length, fixed fields and then entries at the same offsets and in the same order
     * that parse reads them.
     */
    public byte[] toBytes() throws AuthException {
        try {
            int len = computeLength();
            // The 4 extra bytes hold the tag and the length field, e.g. a 29-byte buffer for two
            // entries.
            byte[] data = new byte[len + 4];
            int index = 0;
            TLVHelper.setTag(AuthenticatorBlockTag, data, index);
            index += 2;
            TLVHelper.setLength((short) len, data, index);
            index += 2;
            TLVHelper.setIntValue(width, data, index);
            index += 4;
            TLVHelper.setIntValue(height, data, index);
            index += 4;
            data[index] = bitDepth;
            index += 1;
            data[index] = colorType;
            index += 1;
            data[index] = compression;
            index += 1;
            data[index] = filter;
            index += 1;
            data[index] = interlace;
            index += 1;
            //Set Entry
            if (entries == null) {
                return data;
            }
            for (int i = 0; i < entries.length; i++) {
                TLVHelper.setShortValue(entries[i].getFirstValue(), data, index);
                index += 2;
                TLVHelper.setShortValue(entries[i].getSecondValue(), data, index);
                index += 2;
                TLVHelper.setShortValue(entries[i].getThirdValue(), data, index);
                index += 2;
            }
            return data;
        } catch (IndexOutOfBoundsException e) {
            throw new AuthException();
        }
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

    public ExtensionEntry[] getEntries() {
        return entries;
    }

    public int getWidth() {
        return width;
    }

    public void setBitDepth(byte bitDepth) {
        this.bitDepth = bitDepth;
    }

    public void setColorType(byte colorType) {
        this.colorType = colorType;
    }

    public void setCompression(byte compression) {
        this.compression = compression;
    }

    public void setFilter(byte filter) {
        this.filter = filter;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setInterlace(byte interlace) {
        this.interlace = interlace;
    }

    public void setEntries(ExtensionEntry[] entries) {
        this.entries = entries;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Joins each field value with decoded label strings. Arrays.toString renders each entry
     * through String.valueOf and prints null when entries is null.
     */
    @Override
    public String toString() {
        return LabelStrings.decode("")
                + width
                + SPassAdditionalDataContext.xorDecode("")
                + height
                + LabelStrings.decode("")
                + bitDepth
                + SPassAdditionalDataContext.xorDecode("")
                + colorType
                + LabelStrings.decode("")
                + compression
                + SPassAdditionalDataContext.xorDecode("")
                + filter
                + LabelStrings.decode("")
                + interlace
                + SPassAdditionalDataContext.xorDecode("")
                + Arrays.toString(entries)
                + LabelStrings.decode("");
    }

}
