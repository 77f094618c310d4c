package com.dalleria.onepass.oms.auth.storage;

import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;
import com.dalleria.onepass.oms.auth.utility.crypto.CmsEnvelope;

import java.util.Arrays;

/**
 * Holds the parts of an encoded payload.
 */
public class EncodedPayload {

    private byte[] prefix;
    private byte[] body;
    private byte[] checksum;
    private int length;

    /**
     * @return prefix as byte array
     */
    public byte[] getPrefix() {
        return prefix;
    }

    /**
     * @param prefix prefix part of the encoded payload
     */
    public void setPrefix(byte[] prefix) {
        this.prefix = prefix;
    }

    /**
     * @param body body part of the encoded payload
     */
    public void setBody(byte[] body) {
        this.body = body;
    }

    /**
     * @param checksum checksum part of the encoded payload
     */
    public void setChecksum(byte[] checksum) {
        this.checksum = checksum;
    }

    /**
     * @param length length part of the encoded payload
     */
    public void setLength(int length) {
        this.length = length;
    }

    /**
     * @return body as byte array
     */
    public byte[] getBody() {
        return body;
    }

    /**
     * @return checksum as byte array
     */
    public byte[] getChecksum() {
        return checksum;
    }

    /**
     * @return length as number
     */
    public int getLength() {
        return length;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(Base64URLHelper.xorDecode(""));
        sb.append(Arrays.toString(prefix));
        sb.append(CmsEnvelope.decodeString(""));
        sb.append(Arrays.toString(body));
        sb.append(Base64URLHelper.xorDecode(""));
        sb.append(Arrays.toString(checksum));
        sb.append(CmsEnvelope.decodeString(""));
        sb.append(length);
        sb.append(Base64URLHelper.xorDecode(""));

        return sb.toString();
    }
}
