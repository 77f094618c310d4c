package com.dalleria.onepass.oms.auth.command;

import com.dalleria.onepass.oms.asm.context.SPassAdditionalDataContext;
import com.dalleria.onepass.oms.auth.utility.crypto.LabelStrings;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.TLVHelper;

import java.util.Arrays;

public class AuthDataBlock {

    private static final short AuthenticatorBlockTag = (short) 0x280B;

    private int timestamp;
    private int counter;

    private byte type;
    private byte subStatus;
    private byte mode;
    private byte option;
    private byte level;

    private ExtensionEntry[] entries;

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
            authDataBlock.setTimestamp(TLVHelper.getIntValue(data, 4));
            authDataBlock.setCounter(TLVHelper.getIntValue(data, 8));
            authDataBlock.setType(data[12]);
            authDataBlock.setSubStatus(data[13]);
            authDataBlock.setMode(data[14]);
            authDataBlock.setOption(data[15]);
            authDataBlock.setLevel(data[16]);

            short index = 0;
            index += 4; // TIMESTAMP
            index += 4; // COUNTER
            index += 1; //TYPE
            index += 1; //SUBSTATUS
            index += 1; //MODE
            index += 1; //OPTION
            index += 1; //LEVEL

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

    int computeLength() {
        int len = 4; // Timestamp
        len += 4; // Counter
        len += 1; // Type
        len += 1; // SubStatus
        len += 1; // Mode
        len += 1; // Option
        len += 1; // Level
        if (entries != null) {
            len += entries.length * 6; // Extension Entries
        }
        return len;
    }


    public byte[] toBytes() throws AuthException {
        try {
            int len = computeLength();
            byte[] data = new byte[len + 4];
            int index = 0;
            TLVHelper.setTag(AuthenticatorBlockTag, data, index);
            index += 2;
            TLVHelper.setLength((short) len, data, index);
            index += 2;
            TLVHelper.setIntValue(timestamp, data, index);
            index += 4;
            TLVHelper.setIntValue(counter, data, index);
            index += 4;
            data[index] = type;
            index += 1;
            data[index] = subStatus;
            index += 1;
            data[index] = mode;
            index += 1;
            data[index] = option;
            index += 1;
            data[index] = level;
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

    public byte getType() {
        return type;
    }

    public byte getSubStatus() {
        return subStatus;
    }

    public byte getMode() {
        return mode;
    }

    public byte getOption() {
        return option;
    }

    public int getCounter() {
        return counter;
    }

    public byte getLevel() {
        return level;
    }

    public ExtensionEntry[] getEntries() {
        return entries;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setSubStatus(byte subStatus) {
        this.subStatus = subStatus;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setOption(byte option) {
        this.option = option;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public void setEntries(ExtensionEntry[] entries) {
        this.entries = entries;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return LabelStrings.decode("")
                + timestamp
                + SPassAdditionalDataContext.xorDecode("")
                + counter
                + LabelStrings.decode("")
                + type
                + SPassAdditionalDataContext.xorDecode("")
                + subStatus
                + LabelStrings.decode("")
                + mode
                + SPassAdditionalDataContext.xorDecode("")
                + option
                + LabelStrings.decode("")
                + level
                + SPassAdditionalDataContext.xorDecode("")
                + Arrays.toString(entries)
                + LabelStrings.decode("");
    }

}
