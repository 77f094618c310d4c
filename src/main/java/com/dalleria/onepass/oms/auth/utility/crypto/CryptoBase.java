/*
 * Decodes a DER certificate laid out like an X.509 certificate into public fields, using one
 * shared BerCodec. parse drives the walk. Each parseX method takes the buffer and an offset and
 * returns how many bytes it consumed, and the caller adds that to its running offset before the
 * next call, so calling them out of order misreads the buffer. Validity times are shifted nine
 * hours ahead while parsing. isValidNow later compares their stored date digits with today's local
 * date, so parse must have run first.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import com.dalleria.onepass.oms.asm.model.FieldSeparatorDecoder;

import java.util.Calendar;

public class CryptoBase {
    public static final String emptyPrefix = "";
    public static final String emptySuffix = "";
    public static final String emptyLabel = "";

    /**
     * Holds one more than the encoded version integer, so an encoded 2 is stored as 3.
     */
    public int version;
    public byte[] serialNumberContent = null;
    /**
     * Raw bytes of the serial number element as they sit in the buffer, kept beside its decoded
     * content and int value.
     */
    public byte[] serialNumberBytes = null;
    public int serialNumberValue;
    public String label = "";
    TlvBlock issuerBlock = null;
    TlvBlock subjectBlock = null;
    byte[] issuerBytes = null;
    byte[] subjectBytes = null;
    /**
     * Validity start and end after normalizeUtcTime has shifted them, not the bytes as encoded.
     */
    public byte[] notBefore = null;
    public byte[] notAfter = null;
    public byte[] publicKeyBytes = null;
    public byte[] issuerUniqueId = null;
    public byte[] subjectUniqueId = null;
    /**
     * Decoder for the [3] context-tagged part, set only when parseOptional meets that tag.
     */
    TlvDecoder extensions = null;
    byte[] signatureValue = null;
    /**
     * Shared decoder that every parse step reads tags and lengths through.
     */
    public BerCodec reader = new BerCodec();

    public CryptoBase() {
    }

    public CryptoBase(byte[] bytes) throws OmsException {
        parse(bytes);
    }

    /**
     * Steps over the outer sequence header only, then reads the signed part, skips the signature
     * algorithm and reads the signature bit string, each at the offset where the previous step
     * ended.
     */
    public void parse(byte[] bPDU) throws OmsException {
        int nEnd = 0;
        Asn1Element el = reader.parseSequence(bPDU, nEnd);
        nEnd += el.headerLength;

        int dv = parseTbs(bPDU, nEnd);
        nEnd += dv;

        int dAlgo = skipOptional(bPDU, nEnd);
        nEnd += dAlgo;

        parseTrailer(bPDU, nEnd);
    }

    /**
     * Returns the bytes consumed from nOffset: the sequence header, then seven parts read in a
     * fixed order, then up to three optional tagged parts.
     */
    public int parseTbs(byte[] bPDU, int nOffset) throws OmsException {
        Asn1Element el = reader.parseSequence(bPDU, nOffset);
        int nEnd = nOffset;
        nEnd = nEnd + el.headerLength;
        int nLen = el.contentLength;
        int ad = 0;

        int d = parseVersion(bPDU, nEnd);

        nEnd += d;
        ad = parseSerial(bPDU, nEnd);

        nEnd += ad;
        ad = parseAlgorithm(bPDU, nEnd);

        nEnd += ad;
        ad = parseIssuer(bPDU, nEnd);

        nEnd += ad;
        ad = parseValidity(bPDU, nEnd);

        nEnd += ad;
        ad = parseSubject(bPDU, nEnd);

        nEnd += ad;
        ad = parsePublicKey(bPDU, nEnd);

        nEnd += ad;

        // An optional part is read only while the bytes consumed so far are below the sequence's
        // content length, and the three checks let the tags [1], [2] and [3] follow one another.
        if (nEnd - nOffset < nLen) {
            nEnd = nEnd + parseOptional(bPDU, nEnd);
        }
        if (nEnd - nOffset < nLen) {
            nEnd = nEnd + parseOptional(bPDU, nEnd);
        }
        if (nEnd - nOffset < nLen) {
            nEnd = nEnd + parseOptional(bPDU, nEnd);
        }

        return nEnd - nOffset;
    }

    /**
     * Dispatches on the context tag: [1] and [2] read a unique-id bit string, [3] hands the rest
     * to TlvDecoder and takes its length, and any other tag throws OmsException.
     */
    public int parseOptional(byte[] bPDU, int nOffset) throws OmsException {
        int nEnd = 0;
        int adv = 0;
        Asn1Element el = reader.parseContextSpecific(bPDU, nOffset);

        nEnd = nOffset;
        nEnd = nEnd + el.headerLength;

        int nTag = el.tag;
        if (nTag == 0x01) {
            adv = parseIssuerUniqueId(bPDU, nEnd);
        } else if (nTag == 0x02) {
            adv = parseSubjectUniqueId(bPDU, nEnd);
        } else if (nTag == 0x03) {
            extensions = new TlvDecoder(bPDU, nEnd);
            adv = extensions.length;
        } else {
            throw new OmsException(LabelStrings.decode(emptyLabel));
        }
        nEnd += adv;

        return nEnd - nOffset;
    }

    /**
     * Throws OmsException when the context tag is not 0, so input without an explicit [0] version
     * wrapper does not parse here.
     */
    public int parseVersion(byte[] bPDU, int nOffset) throws OmsException {
        int nEnd = nOffset;
        Asn1Element el = reader.parseContextSpecific(bPDU, nOffset);

        int nTag = el.tag;
        if (nTag != 0x00) {
            throw new OmsException(FieldSeparatorDecoder.xorDecode(emptyPrefix));
        }
        nEnd += el.headerLength;

        // The integer is read right after the wrapper header, and its headerLength is the step
        // used to move past it.
        el = reader.parseInteger(bPDU, nEnd);
        // An encoded 0 becomes version 1 and an encoded 2 becomes version 3.
        int ver = el.value + 1;

        this.version = ver;
        nEnd += el.headerLength;

        return nEnd - nOffset;
    }

    /**
     * Advances by the integer's headerLength and copies exactly that span from nOffset into
     * serialNumberBytes, so the copy and the returned length agree.
     */
    public int parseSerial(byte[] bPDU, int nOffset) throws OmsException {
        Asn1Element el = reader.parseInteger(bPDU, nOffset);

        serialNumberContent = el.content;
        serialNumberValue = el.value;

        int headerLen = el.headerLength;
        int nEnd = nOffset;
        nEnd = nEnd + headerLen;

        serialNumberBytes = new byte[nEnd - nOffset];
        System.arraycopy(bPDU, nOffset, serialNumberBytes, 0, serialNumberBytes.length);
        return nEnd - nOffset;
    }

    /**
     * Accepts one of three fixed encodings by byte comparison and returns its length. Anything
     * else is skipped as a whole sequence, header plus content, without checking what it holds.
     */
    public int parseAlgorithm(byte[] bPDU, int nOffset) throws OmsException {
        if (reader.compareSegment(CryptoConstants.emptyBlockL, 0, bPDU, nOffset, CryptoConstants.emptyBlockL.length) == 0) {
            label = "";
            return CryptoConstants.emptyBlockL.length;
        }
        if (reader.compareSegment(CryptoConstants.emptyBlockS, 0, bPDU, nOffset, CryptoConstants.emptyBlockS.length) == 0) {
            label = "";
            return CryptoConstants.emptyBlockS.length;
        }
        if (reader.compareSegment(CryptoConstants.emptyBlockJ, 0, bPDU, nOffset, CryptoConstants.emptyBlockJ.length) == 0) {
            label = "";
            return CryptoConstants.emptyBlockJ.length;
        }
        label = "";

        Asn1Element el = reader.parseSequence(bPDU, nOffset);

        int nEnd = nOffset;
        int headerLen = el.headerLength;
        nEnd = nEnd + headerLen;

        int contentLen = el.contentLength;
        nEnd = nEnd + contentLen;

        return nEnd - nOffset;
    }

    /**
     * The length comes from TlvBlock's total length, and that many raw bytes are copied from
     * nOffset, so the encoded name is kept unchanged.
     */
    public int parseIssuer(byte[] bPDU, int nOffset) throws OmsException {
        issuerBlock = new TlvBlock(bPDU, nOffset);
        int nLen = issuerBlock.getTotalLength();
        issuerBytes = new byte[nLen];
        System.arraycopy(bPDU, nOffset, issuerBytes, 0, issuerBytes.length);
        return issuerBlock.getTotalLength();
    }

    /**
     * Reads the validity sequence header, then two UTCTime values in turn, storing each in shifted
     * form.
     */
    public int parseValidity(byte[] bPDU, int nOffset) throws OmsException {
        int nEnd = nOffset;
        Asn1Element el = reader.parseSequence(bPDU, nEnd);
        nEnd += el.headerLength;

        byte[] time = readTlvBytes(bPDU, nEnd);
        notBefore = normalizeUtcTime(time);
        // Steps over one tag byte, one length byte and the value, taking the value length from the
        // normalized bytes.
        nEnd += 2 + notBefore.length;
        time = readTlvBytes(bPDU, nEnd);
        notAfter = normalizeUtcTime(time);
        nEnd += 2 + notAfter.length;

        return nEnd - nOffset;
    }

    /**
     * Throws OmsException unless the byte at nOffset is the UTCTime tag. The next single byte is
     * taken as the value length, and that many bytes after it are copied, so only one-byte lengths
     * are read.
     */
    public byte[] readTlvBytes(byte[] bPDU, int nOffset) throws OmsException {
        int nEnd = nOffset;
        byte tag = bPDU[nEnd++];
        if (tag != BerCodec.TAG_UTC_TIME) {
            throw new OmsException(LabelStrings.decode(emptyLabel));
        }
        byte len = bPDU[nEnd++];
        byte[] v = new byte[len];
        System.arraycopy(bPDU, nEnd, v, 0, v.length);
        return v;
    }

    /**
     * Reads YYMMDDhhmmss digit pairs from the text, adds nine hours and carries any overflow into
     * day, month and year, then writes the fields back followed by Z.
     */
    private byte[] normalizeUtcTime(byte[] utc) {
        String str = new String(utc);
        String pad = "";
        int year = Integer.parseInt(FieldSeparatorDecoder.xorDecode(emptyPrefix) + str.substring(0, 2));
        int month = Integer.parseInt(str.substring(2, 4));
        int day = Integer.parseInt(str.substring(4, 6));
        int hour = Integer.parseInt(str.substring(6, 8));

        int min = Integer.parseInt(str.substring(8, 10));
        int sec = Integer.parseInt(str.substring(10, 12));

        // shift the hour by nine hours ahead of UTC
        hour = hour + 9;
        int addDay = 0;
        // For an input hour of 0 to 23 the shifted hour is at most 32, so at most one day carries.
        if (hour >= 24) addDay = 1;
        hour -= addDay * 24;

        // The number of days in the month decides when the carried day overflows: 31 for the seven
        // long months, 30 for the other months except February, and 28 or 29 for February
        // according to the year test below.
        int dayOfMonth = 29;
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
            dayOfMonth = 31;
        } else {
            if (month == 2) {
                if ((year % 4 != 0 || year % 100 != 0 || year % 400 != 0) &&
                        ((year % 4 == 0 && year % 100 == 0) || year % 4 != 0)) {
                    dayOfMonth = 28;
                }

            } else {
                dayOfMonth = 30;
            }
        }
        int addMonth = 0;
        day = day + addDay;
        // Example: hour 20 becomes 29, giving hour 5 and one extra day, so day 31 of a 31-day
        // month becomes day 32, which wraps to day 1 with the month raised by one.
        if (day - dayOfMonth > 0) {
            day = day - dayOfMonth;
            addMonth = 1;
        } else {
            addMonth = 0;
        }

        int addYear = 0;
        month = month + addMonth;
        // Month 13 can only come from a carry out of month 12, so it becomes month 1 and the year
        // goes up by one.
        if (month - 12 > 0) {
            month = 1;
            addYear = 1;
        } else {
            addYear = 0;
        }

        year += addYear;

        // Only the last two year digits are written back, matching the two-digit input form.
        String year2k = Integer.toString(year % 100);
        if (year2k.length() == 1) {
            year2k = pad + year2k;
        }
        String mo = Integer.toString(month);
        if (mo.length() == 1) {
            mo = pad + mo;
        }
        String d = Integer.toString(day);
        if (d.length() == 1) {
            d = pad + d;
        }
        String h = Integer.toString(hour);
        if (h.length() == 1) {
            h = pad + h;
        }
        String mi = Integer.toString(min);
        if (mi.length() == 1) {
            mi = pad + mi;
        }
        String s = Integer.toString(sec);
        if (s.length() == 1) {
            s = pad + s;
        }

        str = year2k + mo + d + h + mi + s + "Z";
        return str.getBytes(); // YYMMDDhhmmssZ
    }

    public int parseSubject(byte[] bPDU, int nOffset) throws OmsException {
        subjectBlock = new TlvBlock(bPDU, nOffset);
        int nLen = subjectBlock.getTotalLength();
        subjectBytes = new byte[nLen];
        System.arraycopy(bPDU, nOffset, subjectBytes, 0, subjectBytes.length);
        return subjectBlock.getTotalLength();
    }

    /**
     * Reads the key sequence header and requires the fixed algorithm bytes in emptyBlockE,
     * throwing OmsException if they differ. It then copies the bit string content into
     * publicKeyBytes.
     */
    public int parsePublicKey(byte[] bPDU, int nOffset) throws OmsException {
        int nEnd = nOffset;
        Asn1Element el = reader.parseSequence(bPDU, nEnd);
        nEnd += el.headerLength;

        boolean bL = reader.compareSegment(CryptoConstants.emptyBlockE, 0, bPDU, nEnd, CryptoConstants.emptyBlockE.length) == 0;
        if (bL == false) {
            throw new OmsException(FieldSeparatorDecoder.xorDecode(emptyPrefix));
        }
        nEnd += CryptoConstants.emptyBlockE.length;
        el = reader.parseBitString(bPDU, nEnd);
        publicKeyBytes = new byte[el.contentLength];
        System.arraycopy(el.content, 0, publicKeyBytes, 0, el.contentLength);
        nEnd += el.headerLength;

        return nEnd - nOffset;
    }

    /**
     * Copies the bit string content found under the [1] tag. The return covers only the bit
     * string, because parseOptional adds the tag header itself.
     */
    public int parseIssuerUniqueId(byte[] bPDU, int nOffset) throws OmsException {
        int nEnd = nOffset;
        Asn1Element el = reader.parseBitString(bPDU, nEnd);
        issuerUniqueId = new byte[el.contentLength];
        System.arraycopy(el.content, 0, issuerUniqueId, 0, el.contentLength);
        nEnd += el.headerLength;

        return nEnd - nOffset;
    }

    /**
     * Same as parseIssuerUniqueId but for the [2] tag, filling subjectUniqueId.
     */
    public int parseSubjectUniqueId(byte[] bPDU, int nOffset) throws OmsException {
        int nEnd = nOffset;
        Asn1Element el = reader.parseBitString(bPDU, nEnd);
        subjectUniqueId = new byte[el.contentLength];
        System.arraycopy(el.content, 0, subjectUniqueId, 0, el.contentLength);
        nEnd += el.headerLength;

        return nEnd - nOffset;
    }

    /**
     * Consumes the fixed emptyBlockL encoding when it matches byte for byte, and otherwise skips
     * one whole sequence by its header plus content length.
     */
    public int skipOptional(byte[] bPDU, int nOffset) throws OmsException {
        int nEnd = nOffset;
        Asn1Element el = null;

        if (reader.compareSegment(CryptoConstants.emptyBlockL, 0, bPDU, nEnd, CryptoConstants.emptyBlockL.length) == 0) {
            nEnd += CryptoConstants.emptyBlockL.length;
        } else {
            el = reader.parseSequence(bPDU, nEnd);
            nEnd = nEnd + el.headerLength;
            nEnd = nEnd + el.contentLength;
        }
        return nEnd - nOffset;
    }

    /**
     * Copies the signature bit string content into signatureValue. This is the last part that
     * parse reads.
     */
    public int parseTrailer(byte[] bPDU, int nOffset) throws OmsException {
        int nEnd = nOffset;
        Asn1Element el = reader.parseBitString(bPDU, nEnd);
        signatureValue = new byte[el.contentLength];
        System.arraycopy(el.content, 0, signatureValue, 0, el.contentLength);
        nEnd += el.headerLength;

        return nEnd - nOffset;
    }

    // 1 if today lies within the validity period, otherwise 0
    public int isValidNow() {
        // Each digit is its ASCII code minus 48, so the characters '3' and '1' give 31, and the
        // year adds 2000 to its two digits.
        int yyyyFrom = ((notBefore[0] - 48) * 10) + ((notBefore[1] - 48)) + 2000;
        int mmFrom = ((notBefore[2] - 48) * 10) + (notBefore[3] - 48);
        int ddFrom = ((notBefore[4] - 48) * 10) + (notBefore[5] - 48);

        int yyyyTo = ((notAfter[0] - 48) * 10) + ((notAfter[1] - 48)) + 2000;
        int mmTo = ((notAfter[2] - 48) * 10) + (notAfter[3] - 48);
        int ddTo = ((notAfter[4] - 48) * 10) + (notAfter[5] - 48);

        // Calendar counts months from 0, hence the plus one. The check uses the default time zone
        // and compares only year, month and day.
        Calendar cal = Calendar.getInstance();
        int yyyyCur = cal.get(Calendar.YEAR);
        int mmCur = cal.get(Calendar.MONTH) + 1;
        int ddCur = cal.get(Calendar.DATE);

        // Returns 0 when today is before the start date or after the end date, so both end days
        // count as valid.
        if ((yyyyCur < yyyyFrom) || ((yyyyCur == yyyyFrom) && ((mmCur < mmFrom) || ((mmCur == mmFrom) && (ddCur < ddFrom))))
                || (yyyyCur > yyyyTo) || ((yyyyCur == yyyyTo) && ((mmCur > mmTo) || ((mmCur == mmTo) && (ddCur > ddTo))))) {
            return 0;
        }

        return 1;
    }
}
