/*
 * Builds and splits a small DER envelope: a sequence holding a version integer, an inner message
 * sequence and an octet string. buildMessage encodes an attribute, with an optional credential
 * appended, through a shared BerCodec. parse reads the version and keeps the whole inner sequence
 * as the message, the octet string content as the signature and the buffer's last 20 bytes as the
 * trailer, which the getters then return.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

public class ParsedEnvelope {
    private int version;
    private byte[] messageBytes;
    private byte[] signatureBytes;
    private byte[] trailerBytes;
    public BerCodec reader = new BerCodec();

    public ParsedEnvelope() {
    }

    public ParsedEnvelope(byte[] bPDU) throws OmsException {
        parse(bPDU);
    }

    public ParsedEnvelope(byte[] attribute, byte[] credential) throws OmsException {
        buildMessage(attribute, credential);
    }

    /**
     * Returns the encoding: version 0, then the fixed separatorMarker, then the attribute as an
     * octet string. When credential is null, nExtLen stays 0, so the array leaves no room for the
     * extension part and nothing is copied for it.
     */
    public byte[] buildMessage(byte[] attribute, byte[] credential) {
        byte[] verBytes = reader.encodeInteger(0);
        byte[] credBytes = CryptoConstants.separatorMarker;
        byte[] attrBytes = reader.wrapOctetString(attribute);
        byte[] extBytes = null;
        int nExtLen = 0;

        if (credential != null) {
            extBytes = CryptoConstants.emptyBlockV;
            nExtLen = extBytes.length + credential.length;
        }
        byte[] data = new byte[verBytes.length + credBytes.length + attrBytes.length + nExtLen];

        int nOffset = 0;
        System.arraycopy(verBytes, 0, data, nOffset, verBytes.length);
        nOffset += verBytes.length;
        System.arraycopy(credBytes, 0, data, nOffset, credBytes.length);
        nOffset += credBytes.length;
        System.arraycopy(attrBytes, 0, data, nOffset, attrBytes.length);
        nOffset += attrBytes.length;
        if (nExtLen != 0) {
            System.arraycopy(extBytes, 0, data, nOffset, extBytes.length);
            nOffset += extBytes.length;
            System.arraycopy(credential, 0, data, nOffset, credential.length);
        }

        return reader.wrapSequence(data);
    }

    public void parse(byte[] bPDU) throws OmsException {
        int nOffset = 0;
        int nEnd = 0;
        Asn1Element el = reader.parseSequence(bPDU, nOffset);

        nEnd = nOffset + el.headerLength;
        el = reader.parseInteger(bPDU, nEnd);
        this.version = el.value;
        nEnd += el.headerLength;

        el = reader.parseSequence(bPDU, nEnd);
        // The message copy keeps the inner sequence's own header as well as its content.
        messageBytes = new byte[el.headerLength + el.contentLength];

        System.arraycopy(bPDU, nEnd, messageBytes, 0, messageBytes.length);
        nEnd += el.headerLength + el.contentLength;

        el = reader.parseOctetString(bPDU, nEnd);
        signatureBytes = el.content;

        // The trailer is the final 20 bytes of the whole input, wherever the parsed elements end,
        // and input shorter than 20 bytes makes arraycopy throw.
        trailerBytes = new byte[20];
        System.arraycopy(bPDU, bPDU.length - 20, trailerBytes, 0, trailerBytes.length);
    }

    public int getVersion() {
        return this.version;
    }

    public byte[] getMessage() {
        return this.messageBytes;
    }

    public byte[] getSignature() {
        return this.signatureBytes;
    }

    public byte[] getTrailer() {
        return this.trailerBytes;
    }
}
