/*
 * Parses and builds a fixed nine-byte TLV message. The outer tag 13318 has a two-byte length and
 * wraps one inner tag 10253, whose one-byte value is the status. parse checks each header and the
 * total size before it stores the status. toBytes writes the same layout, but it first calls
 * getEncodedLength, which runs checkStatus, so serialising without a status throws AuthException.
 * The status field is the only state these paths share.
 */
package com.dalleria.onepass.oms.auth.command;

import com.dalleria.oms.BuildConfig;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.model.FieldSeparatorDecoder;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.TLVHelper;

/**
 * An Open-Settings command message class encoded as TLV
 *
 */

public class OpenSettingsCmd
{
    private static final String TAG = "OpenSettingsCmd";
    /**
     * Boxed so that null means not yet set; checkStatus rejects null, and toBytes unboxes the
     * value only after that check.
     */
    private Byte   status;

    /**
     * Create an Open-Settings command message from bytes
     * @param buffer
     * @return an OpenSetting message
     */
    public static OpenSettingsCmd parse(byte[] buffer) throws AuthException
    {
        OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), BuildConfig.decodeString(""));
        OpenSettingsCmd output = null ;
        try
        {
            output = new OpenSettingsCmd();
            if ( buffer == null )
            {
                OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), BuildConfig.decodeString(""));
                OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), BuildConfig.decodeString(""));
                throw new AuthException();
            }
            // The first two bytes must hold the outer tag 13318, and the next two hold its length.
            short tlvTag = TLVHelper.getTag(buffer, 0);
            if ( tlvTag != 13318 )
            {
                OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), BuildConfig.decodeString(""));
                OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), BuildConfig.decodeString(""));
                throw new AuthException(FieldSeparatorDecoder.xorDecode(""));
            }
            // The outer length counts everything after the four-byte outer header. For a nine-byte
            // message it must be 5, since 5 + 4 = 9, so extra or missing bytes fail here.
            short tlvLength = TLVHelper.getLength(buffer, 2);
            if ( tlvLength + 4 != buffer.length)
            {
                OnePassLogger.e(TAG, BuildConfig.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
                OnePassLogger.d(TAG, BuildConfig.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
                throw new AuthException(BuildConfig.decodeString(""));
            }
            // The inner element starts right after the outer header: its tag is at bytes 4-5, its
            // length at 6-7 and the status at 8.
            int pos = 4;
            tlvTag = TLVHelper.getTag(buffer, pos);
            if ( tlvTag != 10253 )
            {
                OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), BuildConfig.decodeString(""));
                OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), BuildConfig.decodeString(""));
                throw new AuthException(FieldSeparatorDecoder.xorDecode(""));
            }
            tlvLength = TLVHelper.getTag(buffer, pos+2);
            // Only a one-byte status is accepted, which matches the fixed size that toBytes
            // writes.
            if ( tlvLength != 1 )
            {
                OnePassLogger.e(TAG, BuildConfig.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
                OnePassLogger.d(TAG, BuildConfig.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
                throw new AuthException(BuildConfig.decodeString(""));
            }
            output.setStatus(buffer[pos+4]);
            // Moving past the inner header and value gives 4 + 1 + 4 = 9, which must equal the
            // buffer length so that nothing follows the status.
            pos += tlvLength + 4;
            if ( pos != buffer.length )
            {
                OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), BuildConfig.decodeString(""));
                OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), BuildConfig.decodeString(""));
                throw new AuthException(FieldSeparatorDecoder.xorDecode(""));
            }
        }
        catch ( IndexOutOfBoundsException e )
        {
            // An index error raised while reading, such as from a buffer too short to hold a
            // header or the status byte, is reported as AuthException.
            OnePassLogger.e(TAG, BuildConfig.decodeString(""), FieldSeparatorDecoder.xorDecode("") + e.getMessage());
            OnePassLogger.e(TAG, BuildConfig.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
            OnePassLogger.d(TAG, BuildConfig.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
            throw new AuthException(BuildConfig.decodeString(""));
        }
        OnePassLogger.d(TAG, BuildConfig.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
        return output;
    }

    /**
     * Returns the fixed size once a status is confirmed: 4 bytes of outer header, 4 of inner
     * header and 1 status byte, 9 in all. A missing status is logged and rethrown.
     */
    short getEncodedLength() throws AuthException
    {
        OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), BuildConfig.decodeString(""));
        try
        {
            checkStatus();
        }
        catch ( AuthException e )
        {
            OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), BuildConfig.decodeString("") + e.getMessage());
            OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), BuildConfig.decodeString(""));
            throw e;
        }
        short length = 4; // command tag header
        length += 4 + 1; // status tag header and status byte

        OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), BuildConfig.decodeString(""));

        return length;
    }

    /**
     * Returns true when a status is set and throws AuthException otherwise, so the result is never
     * false.
     */
    boolean checkStatus() throws AuthException
    {
        OnePassLogger.d(TAG, BuildConfig.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
        if ( status == null )
        {
            OnePassLogger.e(TAG, BuildConfig.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
            OnePassLogger.d(TAG, BuildConfig.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
            throw new AuthException(BuildConfig.decodeString(""));
        }
        OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), BuildConfig.decodeString(""));
        return true;
    }

    /**
     * Serialization for an Open-Settings command message
     * @return a openSetting message as bytes
     * @throws AuthException
     * - if the status is not set or the encoded length does not match
     */
    public byte[] toBytes() throws AuthException
    {
        OnePassLogger.d(TAG, BuildConfig.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
        try
        {
            // Calling this first both sizes the buffer at 9 and ensures that status is non-null
            // before it is unboxed below.
            short length = getEncodedLength();
            byte[] buffer = new byte[length];

            int pos = 0;
            TLVHelper.setTag((short) 13318, buffer, pos);
            // The outer length field leaves out its own four-byte header, giving 9 - 4 = 5.
            length = (short)(length - 4);

            TLVHelper.setLength( length, buffer, pos+2);
            pos += 4;
            TLVHelper.setTag((short) 10253, buffer, pos);
            length = (short)(1);
            TLVHelper.setLength( length, buffer, pos+2);
            pos += 4;
            buffer[pos] = status;
            pos += 1;
            // pos should end at 9; any mismatch between the computed size and the bytes written
            // raises AuthException.
            if ( pos != buffer.length )
            {
                OnePassLogger.e(TAG, BuildConfig.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
                OnePassLogger.d(TAG, BuildConfig.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
                throw new AuthException(BuildConfig.decodeString(""));
            }

            OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), BuildConfig.decodeString(""));
            return buffer;
        }
        catch ( IndexOutOfBoundsException e)
        {
            OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), BuildConfig.decodeString("") + e.getMessage());
            OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), BuildConfig.decodeString(""));
            OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), BuildConfig.decodeString(""));
            throw new AuthException(FieldSeparatorDecoder.xorDecode(""));
        }
    }

    public Byte getStatus()
    {
        return status;
    }

    public void setStatus(Byte status)
    {
        this.status = status;
    }

    /**
     * A null status is appended as the text null, so this does not throw when the status is unset.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(BuildConfig.decodeString("")).append(status).append(FieldSeparatorDecoder.xorDecode(""));
        return sb.toString();
    }
    /**
     * Walks the string from its last character backwards, XORing characters alternately with 0x33
     * and 0xd, starting with 0x33 on the last one. For a length of 4, indices 3 and 1 use 0x33 and
     * indices 2 and 0 use 0xd. Because XOR undoes itself, the same call also encodes. An empty
     * string returns an empty result at once.
     */
    public static String decode(String encoded) {

        char decoded[] = new char[encoded.length()];
        int i = encoded.length() - 1;
        do
        {
            if(i < 0)
                return new String(decoded);
            decoded[i] = (char)(encoded.charAt(i) ^ 0x33);
            i--;
            if(i < 0)
                return new String(decoded);
            decoded[i] = (char)(encoded.charAt(i) ^ 0xd);
            i--;
        } while(true);
    }

}
