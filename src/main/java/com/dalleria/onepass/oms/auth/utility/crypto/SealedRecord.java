/*
 * Reads an ASN.1-encoded signed record through CryptoBase and presents its fields as strings: hex
 * dumps, date strings, separator-joined item lists and the name of its signature algorithm. parse
 * lets the base class parse first, then walks the outer sequence again to keep the whole record,
 * the signed body, the algorithm identifier and the OID bytes. Item lists from a TlvBlock are
 * always emitted from the last item to the first. Despite their names, the encrypt methods here
 * only concatenate strings; nothing in this class encrypts.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import com.dalleria.onepass.oms.asm.api.ASMAccessDlgSDKHelper;
import com.dalleria.onepass.oms.asm.register.AuthenticatorInstaller;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class SealedRecord extends CryptoBase {
    /**
     * Starts as the empty string and changes only through setText.
     */
    public String text;
    // the whole record, its signed body, the signature algorithm identifier and that algorithm's OID (DER)
    byte[] rawData;
    byte[] bodyData;
    byte[] auxData;
    byte[] signatureOid;

    public SealedRecord() {
        text = "";
    }

    public SealedRecord(byte[] sealed) throws OmsException {
        super(sealed);
        text = "";
    }

    public void setText(String plain) {
        text = plain;
    }

    public String getText() {
        return text;
    }

    public String getVersionString() {
        return ASMAccessDlgSDKHelper.decodeString("") + version;
    }

    public String getSerialNumberHex() {
        return HexCodec.toHexLowerSpaced(serialNumberContent);
    }

    public String getSerialNumber() {
        return "" + serialNumberValue;
    }

    public String getLabel() {
        return label;
    }

    public String encryptText() throws UnsupportedEncodingException {
        return buildEncrypted(issuerBlock, text, AuthenticatorInstaller.decodeString(""));
    }

    public String encryptValue(String plain) throws UnsupportedEncodingException {
        return buildEncrypted(issuerBlock, plain, AuthenticatorInstaller.decodeString(""));
    }

    public String encryptWith(String separator, String plain) throws UnsupportedEncodingException {
        return buildEncrypted(issuerBlock, plain, separator);
    }

    /**
     * Emits, in order, a decoded prefix followed by subjectBlock's signature as a string, whatever
     * block is passed, because it goes through encryptKey. Next comes each item of block from last
     * to first, then block.extra, then block.trailer, each with a decoded prefix. Every piece
     * except the trailer ends with separator. For items A, B, C the items appear as C, B, A.
     */
    public String buildEncrypted(TlvBlock block, String body, String separator) throws UnsupportedEncodingException {
        String encoded = "";
        encoded += AuthenticatorInstaller.decodeString("") + encryptKey() + separator;
        // items are emitted in reverse order
        for (int i = block.itemCount - 1; i >= 0; i--) {
            encoded += ASMAccessDlgSDKHelper.decodeString("")
                    + new String(block.items[i])
                    + separator;
        }
        encoded += AuthenticatorInstaller.decodeString("") + new String(block.extra) + separator;
        encoded += ASMAccessDlgSDKHelper.decodeString("") + new String(block.trailer);
        return encoded;
    }

    public String formatFirst() {
        // Splits the raw notBefore string into three two-character pieces (characters 0-1, 2-3 and
        // 4-5) wrapped in decoded strings. A string shorter than 6 characters makes substring
        // throw StringIndexOutOfBoundsException.
        String trimmed = getYDateAt(0);
        String formatted = "";
        formatted += AuthenticatorInstaller.decodeString("")
                + trimmed.substring(0, 2)
                + ASMAccessDlgSDKHelper.decodeString("")
                + trimmed.substring(2, 4)
                + AuthenticatorInstaller.decodeString("")
                + trimmed.substring(4, 6)
                + ASMAccessDlgSDKHelper.decodeString("");
        return formatted;
    }

    public String getStringAt(int i) {
        return getYDateAt(i);
    }

    public String formatCode() {
        // Uses the same layout as formatFirst but for notAfter, and it alternates the two decoded
        // strings the other way round.
        String trimmed = getNDateAt(0);
        String formatted = "";
        formatted += ASMAccessDlgSDKHelper.decodeString("")
                + trimmed.substring(0, 2)
                + AuthenticatorInstaller.decodeString("")
                + trimmed.substring(2, 4)
                + ASMAccessDlgSDKHelper.decodeString("")
                + trimmed.substring(4, 6)
                + AuthenticatorInstaller.decodeString("");
        return formatted;
    }

    public String getValueAt(int i) {
        return getNDateAt(i);
    }

    /**
     * Index 0 gives notAfter as stored, 1 and 2 run it through parseDate with two different
     * decoded separators, and any other index gives the empty string.
     */
    public String getNDateAt(int i) {
        String result;
        if (i == 0)
            result = new String(notAfter);
        else if (i == 1)
            result = parseDate(new String(notAfter), ASMAccessDlgSDKHelper.decodeString(""));
        else if (i == 2)
            result = parseDate(new String(notAfter), AuthenticatorInstaller.decodeString(""));
        else
            result = "";
        return result;
    }

    /**
     * Applies the same index rules as getNDateAt to notBefore.
     */
    public String getYDateAt(int i) {
        String result;
        if (i == 0)
            result = new String(notBefore);
        else if (i == 1)
            result = parseDate(new String(notBefore), ASMAccessDlgSDKHelper.decodeString(""));
        else if (i == 2)
            result = parseDate(new String(notBefore), AuthenticatorInstaller.decodeString(""));
        else
            result = "";
        return result;
    }

    public String parseDate(String rawDate, String separator) {
        String formatted = "";
        int day = 0;
        // Days per month starting with January; February is fixed at 28.
        int raw[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        byte bytes[] = rawDate.getBytes();
        if (rawDate != null) {
            // Each pair of ASCII digits becomes a number by subtracting 48, the code of '0': "03"
            // gives 0*10 + 3 = 3.
            int year = (bytes[0] - 48) * 10 + bytes[1] - 48;
            int month = (bytes[2] - 48) * 10 + bytes[3] - 48;
            day = (bytes[4] - 48) * 10 + bytes[5] - 48;
            int hour = (bytes[6] - 48) * 10 + bytes[7] - 48;
            // two-digit year: above 50 belongs to the 1900s
            if (year > 50)
                year += 1900;
            else
                year += 2000;
            // shift by nine hours
            hour += 9;
            // Example: "24031015" reads year 24 (so 2024), month 3, day 10 and hour 15. The hour
            // shifts to 24, which is above 23, so day becomes 11. The month digits must be 01 to
            // 12, or raw[month - 1] is out of bounds.
            if (hour > 23) day += 1;
            if (day > raw[month - 1]) month += 1;
            if (month > 12) year += 1;
            // The output is the four-digit year followed by month and day, each with one of two
            // decoded prefixes chosen by whether the number is below 10.
            formatted += new Integer(year).toString();
            if (month < 10)
                formatted += AuthenticatorInstaller.decodeString("") + month;
            else
                formatted += ASMAccessDlgSDKHelper.decodeString("") + month;
            if (day < 10)
                formatted += AuthenticatorInstaller.decodeString("") + day;
            else
                formatted += ASMAccessDlgSDKHelper.decodeString("") + day;
        }
        return formatted;
    }

    public int hashN() {
        // Compares a decoded constant's bytes with the raw notAfter bytes through ByteUtil.compare
        // and returns that result; no hash is computed.
        return ByteUtil.compare(ASMAccessDlgSDKHelper.decodeString("").getBytes(), notAfter);
    }

    public String encryptKey() throws UnsupportedEncodingException {
        // Resolves to new String(subjectBlock.signature) through getEncodedString, using the
        // platform default charset.
        return getEncodedString(subjectBlock, text);
    }

    /**
     * Turns subjectBlock's signature bytes into chars with ByteUtil.toChars and cuts at the first
     * occurrence of a decoded marker; with no marker the whole string is returned.
     */
    public String readSecondReaderText() throws UnsupportedEncodingException {
        byte[] encoded = getEncoded(subjectBlock);
        char[] chars = ByteUtil.toChars(encoded, encoded.length);
        String decoded = new String(chars);
        int end = decoded.indexOf(AuthenticatorInstaller.decodeString(""));
        if (end < 0) {
            return decoded.substring(0);
        }
        return decoded.substring(0, end);
    }

    public String encryptKey(String plain) throws UnsupportedEncodingException {
        return getEncodedString(subjectBlock, plain);
    }

    public String getEncodedString(TlvBlock block, String body) throws UnsupportedEncodingException {
        return new String(block.signature);
    }

    public byte[] getEncoded(TlvBlock block) throws UnsupportedEncodingException {
        return block.signature;
    }

    public String joinSecondItems() throws UnsupportedEncodingException {
        // joinItems ends every item with the separator, so that is what gets cut. An empty item
        // list gives an empty string, and substring(0, -1) then throws
        // StringIndexOutOfBoundsException.
        String joined = joinItems(subjectBlock, text, ASMAccessDlgSDKHelper.decodeString(""));
        // drop the trailing separator character
        return joined.substring(0, joined.length() - 1);
    }

    public String joinSecondItems(String body) throws UnsupportedEncodingException {
        return joinItems(subjectBlock, body, AuthenticatorInstaller.decodeString(""));
    }

    public String joinSecondItems(String body, String separator) throws UnsupportedEncodingException {
        return joinItems(subjectBlock, body, separator);
    }

    /**
     * Walks items from itemCount - 1 down to 0, so the last stored item comes first, each with a
     * decoded prefix and followed by separator.
     */
    public String joinItems(TlvBlock block, String body, String separator) throws UnsupportedEncodingException {
        StringBuffer buffer = new StringBuffer();
        for (int i = block.itemCount - 1; i >= 0; i--) {
            buffer.append(ASMAccessDlgSDKHelper.decodeString("")
                    + new String(block.items[i])
                    + separator);
        }
        return buffer.toString();
    }

    public String encryptSecondText() throws UnsupportedEncodingException {
        return buildEncrypted(subjectBlock, text, ASMAccessDlgSDKHelper.decodeString(""));
    }

    public String encryptSecondValue(String plain) throws UnsupportedEncodingException {
        return buildEncrypted(subjectBlock, plain, AuthenticatorInstaller.decodeString(""));
    }

    public String encryptSecondWith(String plain, String separator) throws UnsupportedEncodingException {
        return buildEncrypted(subjectBlock, plain, separator);
    }

    public String getKeyDataHex() {
        return HexCodec.toHexLowerSpaced(publicKeyBytes);
    }

    public byte[] getKeyData() {
        // Returns the stored array itself, so changes a caller makes are seen by this object.
        return publicKeyBytes;
    }

    public KeyData parseKeyData() throws OmsException {
        // Builds a new KeyData from the stored public key bytes on each call.
        return new KeyData(publicKeyBytes);
    }

    public String getSignatureOidHex() {
        return HexCodec.toHexLowerSpaced(signatureOid);
    }

    /**
     * Tests signatureOid against fifteen OIDs in order and returns the decoded name of the first
     * match; no match falls through to a default decoded string. signatureOid is set only in
     * parse.
     */
    public String getSignatureAlgorithmName() throws OmsException {
        ByteComparator comparator = new ByteComparator();
        byte[] oid = signatureOid;
        if (comparator.compare(oid, AlgorithmOids.ALGORITHM_OID_1) == 0) {
            return new String(AuthenticatorInstaller.decodeString(""));
        }
        if (comparator.compare(oid, AlgorithmOids.ALGORITHM_OID_2) == 0) {
            return new String(ASMAccessDlgSDKHelper.decodeString(""));
        }
        if (comparator.compare(oid, AlgorithmOids.ALGORITHM_OID_3) == 0) {
            return new String(AuthenticatorInstaller.decodeString(""));
        }
        if (comparator.compare(oid, AlgorithmOids.ALGORITHM_OID_4) == 0) {
            return new String(ASMAccessDlgSDKHelper.decodeString(""));
        }
        if (comparator.compare(oid, AlgorithmOids.ALGORITHM_OID_5) == 0) {
            return new String(AuthenticatorInstaller.decodeString(""));
        }
        if (comparator.compare(oid, AlgorithmOids.ALGORITHM_OID_6) == 0) {
            return new String(ASMAccessDlgSDKHelper.decodeString(""));
        }
        if (comparator.compare(oid, AlgorithmOids.ALGORITHM_OID_7) == 0) {
            return new String(AuthenticatorInstaller.decodeString(""));
        }
        if (comparator.compare(oid, AlgorithmOids.ALGORITHM_OID_8) == 0) {
            return new String(ASMAccessDlgSDKHelper.decodeString(""));
        }
        if (comparator.compare(oid, AlgorithmOids.ALGORITHM_OID_9) == 0) {
            return new String(AuthenticatorInstaller.decodeString(""));
        }
        if (comparator.compare(oid, AlgorithmOids.ALGORITHM_OID_10) == 0) {
            return new String(ASMAccessDlgSDKHelper.decodeString(""));
        }
        if (comparator.compare(oid, AlgorithmOids.ALGORITHM_OID_11) == 0) {
            return new String(AuthenticatorInstaller.decodeString(""));
        }
        if (comparator.compare(oid, AlgorithmOids.ALGORITHM_OID_12) == 0) {
            return new String(ASMAccessDlgSDKHelper.decodeString(""));
        }
        if (comparator.compare(oid, AlgorithmOids.ALGORITHM_OID_13) == 0) {
            return new String(AuthenticatorInstaller.decodeString(""));
        }
        if (comparator.compare(oid, AlgorithmOids.ALGORITHM_OID_14) == 0) {
            return new String(ASMAccessDlgSDKHelper.decodeString(""));
        }
        if (comparator.compare(oid, AlgorithmOids.ALGORITHM_OID_15) == 0) {
            return new String(AuthenticatorInstaller.decodeString(""));
        }
        return new String(ASMAccessDlgSDKHelper.decodeString(""));
    }

    public String getFirstExtra() throws UnsupportedEncodingException {
        return getExtraString(issuerBlock);
    }

    public String getSecondExtra() throws UnsupportedEncodingException {
        return getExtraString(subjectBlock);
    }

    public String getExtraString(TlvBlock block) throws UnsupportedEncodingException {
        // Decodes block.extra with the platform default charset.
        return new String(block.extra);
    }

    public byte[] getRawData() {
        // Returns the array handed to parse, not a copy, and is null until parse has run.
        return rawData;
    }

    public byte[] getBodyData() {
        return bodyData;
    }

    public byte[] getAuxData() {
        return auxData;
    }

    public byte[] getSignatureValue() {
        return signatureValue;
    }

    public byte[] getSignatureTail() {
        // Requires a signature value of at least 20 bytes, because a shorter one gives a negative
        // source index and arraycopy throws. Example: a 256-byte value yields bytes 236 to 255.
        byte[] value = getSignatureValue();
        byte[] tail = new byte[20];
        // last 20 bytes of the value
        System.arraycopy(value, value.length - 20, tail, 0, 20);
        return tail;
    }

    // Keeps the parts a signature check needs besides what CryptoBase reads
    @Override
    public void parse(byte[] bPDU) throws OmsException {
        // The base parse runs before this method's own walk over the same bytes.
        super.parse(bPDU);
        // Keeps the caller's array itself, so later changes to it show through getRawData.
        rawData = bPDU;
        // Skips only the outer sequence's header, so offset now points at the first inner element,
        // the signed body.
        int offset = reader.parseSequence(bPDU, 0).headerLength;
        Asn1Element body = reader.parseSequence(bPDU, offset);
        // The body is copied with its own header: a body with a 4-byte header and 500 bytes of
        // content copies offset to offset + 504.
        bodyData = Arrays.copyOfRange(bPDU, offset, offset + body.headerLength + body.contentLength);
        offset += body.headerLength + body.contentLength;
        Asn1Element algorithm = reader.parseSequence(bPDU, offset);
        // The algorithm sequence starts right after the body, and it is copied whole, header
        // included.
        auxData = Arrays.copyOfRange(bPDU, offset, offset + algorithm.headerLength + algorithm.contentLength);
        // The OID is read right after the algorithm sequence's header.
        int oidOffset = offset + algorithm.headerLength;
        signatureOid = Arrays.copyOfRange(bPDU, oidOffset, oidOffset + reader.parseOid(bPDU, oidOffset).headerLength);
    }

    // The record's type: the name of the algorithm it is signed with
    public String identifyType() throws OmsException {
        return getSignatureAlgorithmName();
    }
}
