/*
 * Builds and reads ASN.1 BER tag-length-value byte arrays: integers, octet strings, sequences,
 * sets and context-specific tags, plus two byte-array comparisons. Encoding goes through buildTlv,
 * which writes one tag byte, a one-, two- or three-byte length and the content. Parsing starts at
 * parseLength; each parse method checks the tag byte at an offset and returns an Asn1Element whose
 * headerLength counts bytes from that offset. For primitive types that count spans the whole
 * element, so a caller adds it to reach the next sibling. For sequence, set and context tags it
 * stops after the length bytes, so the caller steps into the content.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import com.dalleria.onepass.oms.asm.command.Version;
import com.dalleria.onepass.oms.asm.register.AuthenticatorInstaller;

public class BerCodec {

    /**
     * Single-byte universal tag numbers; constructed SEQUENCE and SET carry the 0x20 bit, giving
     * 0x30 and 0x31.
     */
    public static final byte TAG_NULL = 5;

    public static final byte TAG_PRINTABLE_STRING = 0x13;
    public static final byte TAG_UTC_TIME = 0x17;
    public static final byte TAG_OCTET_STRING = 4;
    public static final byte TAG_BIT_STRING = 3;
    public static final byte TAG_BOOLEAN = 1;
    public static final byte TAG_IA5_STRING = 0x16;

    public static final byte TAG_OID = 6;

    /**
     * Class bits 10 plus the constructed bit, tag number 0; wrapContextSpecific(content, (byte)0)
     * produces this byte.
     */
    public static final byte TAG_CONTEXT_0 = (byte) 0xA0;
    public static final byte TAG_SET = (byte)49;  // 0x31
    public static final byte TAG_UTF8_STRING = (byte)12;
    public static final byte TAG_INTEGER = (byte)2;
    public static final byte TAG_SEQUENCE = (byte)48;

    public static final byte TAG_GENERALIZED_TIME = (byte)24;



    /**
     * Compares sourceEnd bytes, counted from each start offset rather than as an end index.
     * Returns the 1-based position of the first mismatch, or 0 when all match; both arrays must
     * hold that many bytes past their offsets.
     */
    public int compareSegment(byte[] A, int targetBegin, byte[] B, int sourceBegin, int sourceEnd) {
        for (int i = 0; i < sourceEnd; i++) {
            if (A[targetBegin+i] != B[sourceBegin+i])
                return i+1;
        }
        return 0;
    }

    /**
     * Unequal lengths return the length difference; otherwise the 1-based index of the first
     * differing byte, or 0 when equal. The result's sign says nothing about byte order.
     */
    public int compareBytes(byte[] A, byte[] B) {

        if (A.length != B.length)
            return A.length - B.length;

        for (int i = 0; i < A.length; i++) {
            if (A[i] != B[i])
                return i + 1;
        }

        return 0;
    }

    /**
     * Returns only the length octets in content, with contentLength as their count: 100 gives
     * 0x64, 200 gives 0x81 0xC8, 300 gives 0x82 0x01 0x2C. The three-byte form holds lengths up to
     * 65535.
     */
    public Asn1Element encodeLength(int length) {
        Asn1Element result = new Asn1Element();

        if (length < 128) {
            result.contentLength = 1;
            result.content = new byte[1];
            result.content[0] = (byte)(length % 256);
        } else if (length >= 128 && length < 256) {
            result.contentLength = 2;
            result.content = new byte[2];
            result.content[0] = (byte)129;
            result.content[1] = (byte)(length % 256);
        } else {    // length >= 256
            result.contentLength = 3;
            result.content = new byte[3];
            result.content[0] = (byte)130;
            result.content[1] = (byte)(length / 256);
            result.content[2] = (byte)(length % 256);
        }

        return result;
    }

    /**
     * headerLength here counts only the length octets, e.g. 0x82 0x01 0x2C gives contentLength 300
     * and headerLength 3. Any first byte of 128 or more other than 0x81 is read as the 0x82
     * two-byte form.
     */
    public Asn1Element parseLength(byte[] buf, int offset) {
        Asn1Element result = new Asn1Element();
        int pos = offset; // Pointer

        if (toUnsigned(buf[pos]) < 128) {
            result.contentLength = toUnsigned(buf[pos++]);
        } else if (toUnsigned(buf[pos]) == 129) {
            pos++;
            result.contentLength = toUnsigned(buf[pos++]);
        } else {    // byte[pos] == 130 (assume 3 bytes format)
            pos++;
            result.contentLength = toUnsigned(buf[pos++]) * 256;
            result.contentLength += toUnsigned(buf[pos++]);
        }

        result.headerLength = pos - offset;

        return result;
    }

    public byte[] wrapTlv(byte tag, byte[] content) {
        return buildTlv(tag, content, content.length);
    }

    /**
     * Only the first contentLength bytes of content are copied, so content may be a larger buffer.
     * The length prefix follows the same three forms as encodeLength.
     */
    public byte[] buildTlv(byte tag, byte[] content, int contentLength) {
        byte[] result = null;
        int pos = 0;

        if (contentLength < 128) {
            result = new byte[contentLength + 2];
            pos = 2;
            result[0] = tag;
            result[1] = (byte)(contentLength % 256);
        } else if (contentLength >= 128 && contentLength < 256) {
            result = new byte[contentLength + 3];
            pos = 3;
            result[0] = tag;
            result[1] = (byte)129;
            result[2] = (byte)(contentLength % 256);
        } else {    // contentLength >= 256
            result = new byte[contentLength + 4];
            pos = 4;
            result[0] = tag;
            result[1] = (byte)130;
            result[2] = (byte)(contentLength / 256);
            result[3] = (byte)(contentLength % 256);
        }

        System.arraycopy(content, 0, result, pos, contentLength);

        return result;
    }

    public byte[] wrapOctetString(byte[] content) {
        return wrapTlv(TAG_OCTET_STRING, content);
    }

    /**
     * Treats the bytes from FileUtil.intToBytes as four bytes, most significant first, and drops
     * leading zero bytes. Zero returns early because the scan would find no nonzero byte and emit
     * four zeros. Example: 200 is 00 00 00 C8, the scan stops at pos 3, C8 has its high bit set,
     * so pos becomes 2 and the result is 02 02 00 C8. Negative values start with 0xFF and keep all
     * four bytes.
     */
    public byte[] encodeInteger(int value) {
        byte[] buf = FileUtil.intToBytes(value);

        if (value == 0)
            return new byte[]{TAG_INTEGER, 1, 0};

        int pos = 0;
        for (int i = 0; i < 4; i++) {
            if (buf[i] != 0) {
                pos = i;
                break;
            }
        }

        // a positive value whose first byte has its high bit set keeps the zero byte before it
        if (value > 0 && buf[pos] < 0)
            pos--;

        byte[] result = new byte[6-pos];
        result[0] = TAG_INTEGER;
        result[1] = (byte)(4-pos);
        System.arraycopy(buf, pos, result, 2, 4-pos);

        return result;
    }

    public byte[] wrapSequence(byte[] content) {
        return wrapTlv(TAG_SEQUENCE, content);
    }

    public byte[] wrapSet(byte[] content) {
        return wrapTlv(TAG_SET, content);
    }

    /**
     * Subtracting 96 in byte arithmetic adds 0xA0, giving a constructed context tag: tag 3 becomes
     * 0xA3. parseContextSpecific reverses this by subtracting 160.
     */
    public byte[] wrapContextSpecific(byte[] content, byte tag) {
        return wrapTlv((byte) (tag - 96), content);
    }

    /**
     * Adds 0x80 for a primitive context tag: tag 1 becomes 0x81; parseContextSpecific subtracts
     * 128 to recover it.
     */
    public byte[] wrapContextPrimitive(byte[] content, byte tag) {
        return wrapTlv((byte) (tag + 128), content);
    }

    /**
     * Accepts only the three-byte form 01 01 xx, and any nonzero xx counts as true. headerLength
     * comes out as 3, the whole element.
     */
    public Asn1Element parseBoolean(byte[] buf, int offset) throws OmsException {
        Asn1Element result = new Asn1Element();
        int pos = offset; // Pointer

        byte tag = buf[pos];
        pos++;

        if (tag != TAG_BOOLEAN) {
            throw new OmsException(Version.decode(""));
        }

        int length = buf[pos];
        pos++;

        if (length != (byte)1) {
            throw new OmsException(AuthenticatorInstaller.decode(""));
        }

        byte content = buf[pos];
        pos++;

        if (content == (byte) 0)
            result.indefinite = false;
        else
            result.indefinite = true;

        result.headerLength = pos - offset;

        return result;
    }

    public Asn1Element parseInteger(byte[] buf, int offset) throws OmsException {
        int pos = offset; // Pointer

        byte tag = buf[pos];
        pos++;

        if (tag != TAG_INTEGER) {
            throw new OmsException(AuthenticatorInstaller.decode(""));
        }

        Asn1Element result = parseLength(buf, pos);
        pos += result.headerLength;

        result.content = new byte[result.contentLength];
        System.arraycopy(buf, pos, result.content, 0, result.contentLength);

        // Accumulates big-endian into value: 02 02 FF 38 gives -1 shifted left 8 (-256) plus 56,
        // so -200. pos ends past the content, so headerLength covers the whole element.
        for (int i = 1; i <= result.contentLength; i++) {
            // the first byte carries the sign, the others are unsigned
            int n = (i == 1 ? buf[pos] : buf[pos] & 0xFF) << (result.contentLength-i) * 8; pos++;
            result.value += n;
        }

        result.headerLength = pos - offset;

        return result;
    }

    public Asn1Element parseBitString(byte[] buf, int offset) throws OmsException {
        int pos = offset; // Pointer

        byte tag = buf[pos];
        pos++;

        if (tag != TAG_BIT_STRING) {
            throw new OmsException(Version.decode(""));
        }

        Asn1Element result = parseLength(buf, pos);
        pos += result.headerLength;

        // The first content byte is the count of unused trailing bits. It goes to flags and is
        // removed from contentLength, so content holds only the bit bytes.
        result.flags = buf[pos];
        pos++;
        result.contentLength--;

        result.content = new byte[result.contentLength];
        System.arraycopy(buf, pos, result.content, 0, result.contentLength);
        pos += result.contentLength;

        result.headerLength = pos - offset;

        return result;
    }

    public Asn1Element parseOctetString(byte[] buf, int offset) throws OmsException {
        int pos = offset; // Pointer

        byte tag = buf[pos];
        pos++;

        if (tag != TAG_OCTET_STRING) {
            throw new OmsException(Version.decode(""));
        }

        Asn1Element result = parseLength(buf, pos);
        pos += result.headerLength;

        result.content = new byte[result.contentLength];

        System.arraycopy(buf, pos, result.content, 0, result.contentLength);
        pos += result.contentLength;

        result.headerLength = pos - offset;

        return result;
    }

    public Asn1Element parseOid(byte[] buf, int offset) throws OmsException {
        int pos = offset; // Pointer

        byte tag = buf[pos];
        pos++;

        if (tag != TAG_OID) {
            throw new OmsException(AuthenticatorInstaller.decode(""));
        }

        Asn1Element result = parseLength(buf, pos);
        pos += result.headerLength;

        result.content = new byte[result.contentLength];
        System.arraycopy(buf, pos, result.content, 0, result.contentLength);
        pos += result.contentLength;

        result.headerLength = pos - offset;

        return result;
    }

    public Asn1Element parseIa5String(byte[] buf, int offset) throws OmsException {
        int pos = offset; // Pointer

        byte tag = buf[pos];
        pos++;

        if (tag != TAG_IA5_STRING) {
            throw new OmsException(Version.decode(""));
        }

        Asn1Element result = parseLength(buf, pos);
        pos += result.headerLength;

        result.content = new byte[result.contentLength];
        System.arraycopy(buf, pos, result.content, 0, result.contentLength);
        pos += result.contentLength;

        result.headerLength = pos - offset;

        return result;
    }

    public Asn1Element parseSequence(byte[] buf, int offset) throws OmsException {
        int pos = offset; // Pointer

        byte tag = buf[pos];
        pos++;

        if (tag != TAG_SEQUENCE) {
            throw new OmsException(AuthenticatorInstaller.decode(""));
        }

        Asn1Element result = parseLength(buf, pos);
        pos += result.headerLength;

        // headerLength stops after the length octets so the caller continues with the sequence's
        // first child; contentLength tells where the children end.
        result.headerLength = pos - offset;

        return result;
    }

    public Asn1Element parseSet(byte[] buf, int offset) throws OmsException {
        int pos = offset; // Pointer

        byte tag = buf[pos];
        pos++;

        if (tag != TAG_SET) {
            throw new OmsException(AuthenticatorInstaller.decode(""));
        }

        Asn1Element result = parseLength(buf, pos);
        pos += result.headerLength;

        result.headerLength = pos - offset;

        return result;
    }

    /**
     * Accepts tag bytes 0x80 to 0xBF and stores the tag number in result.tag.
     */
    public Asn1Element parseContextSpecific(byte[] buf, int offset) throws OmsException {
        int pos = offset; // Pointer
        int tag = toUnsigned(buf[pos]);
        pos++;

        // Only context-specific class tags (0b10xxxxxx) are accepted
        if ((tag >>> 6) != 2) {
            throw new OmsException(Version.decode(""));
        }

        // Bytes 0x80 to 0x9F are primitive and lose 128; 0xA0 to 0xBF are constructed and lose
        // 160, so 0x81 gives 1 and 0xA0 gives 0.
        if ((tag >>> 5) == 4) { // 0b1000 or 0b1001
            tag -= 128;     // 0b1000XXXX or 0b1001XXXX
        } else {        // 0b1010
            tag -= 160;     // 0b1010XXXX
        }

        Asn1Element result = parseLength(buf, pos);
        pos += result.headerLength;

        // Like parseSequence, only tag and length are counted, leaving pos at the content.
        result.headerLength = pos - offset;
        result.tag = tag;

        return result;
    }

    /**
     * Gives the byte's value from 0 to 255; for example (byte)0x82, which Java holds as -126,
     * becomes 130, as the length comparisons need.
     */
    public int toUnsigned(byte b) {
        return (int)b & 0x00ff;
    }
}
