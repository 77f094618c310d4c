/*
 * Parses and builds the Register response TLV: a status TLV first, then, only when the status is
 * 0, an assertion TLV followed by a key handle TLV. parse checks every tag and that the lengths
 * account for exactly all bytes, and decodes the assertion into keyInfo. toBytes writes the same
 * layout and requires both byte arrays when the status is 0.
 */
package com.dalleria.onepass.oms.auth.command;

import com.priretec.fido.uaf.auth.assertion.RegAssertion;

import etri.fido.auth.assertion.RegAssertionDecoder;
import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.TLVHelper;

/**
 * Register 명령의 응답 (TAG_UAFV1_REGISTER_CMD_RESPONSE):
 * 상태 코드, 성공이면 등록 Assertion(TAG_AUTHENTICATOR_ASSERTION)과 키 핸들(TAG_KEYHANDLE).
 */
public class AuthRegisterResponse {

    private static final short RegisterRespTag = (short) 0x3602;
    private static final short StatusCodeTag = (short) 0x2808;
    private static final short AssertionTag = (short) 0x280F;
    private static final short KeyHandleTag = (short) 0x2801;

    private Short statusCode;
    private byte[] assertion;
    private byte[] attestationData;
    /**
     * Set only by parse; toBytes does not use it.
     */
    private RegAssertion keyInfo;

    public static AuthRegisterResponse parse(byte[] data) throws AuthException {
        try {
            if (data == null || TLVHelper.getTag(data, 0) != RegisterRespTag) {
                throw new AuthException("Register response tag");
            }
            // The outer length must cover every byte after the 4-byte header; trailing or missing
            // bytes are rejected.
            if (TLVHelper.getLength(data, 2) + 4 != data.length) {
                throw new AuthException("Register response length");
            }
            if (TLVHelper.getTag(data, 4) != StatusCodeTag || TLVHelper.getLength(data, 6) != 2) {
                throw new AuthException("Register response status");
            }
            AuthRegisterResponse response = new AuthRegisterResponse();
            response.setStatusCode(TLVHelper.getShortValue(data, 8));
            int offset = 10;
            // A non-zero status carries no other fields, so the whole message must be exactly 10
            // bytes.
            if (response.getStatusCode() != 0) {
                if (offset != data.length) {
                    throw new AuthException("Register response length");
                }
                return response;
            }

            if (TLVHelper.getTag(data, offset) != AssertionTag) {
                throw new AuthException("Register response assertion");
            }
            short length = TLVHelper.getLength(data, offset + 2);
            response.setAssertion(TLVHelper.getValue(data, offset + 4, length));
            // Each field advances past its 4-byte header plus value. Reading past the end of data
            // throws IndexOutOfBoundsException, which is caught below.
            offset += 4 + length;

            if (TLVHelper.getTag(data, offset) != KeyHandleTag) {
                throw new AuthException("Register response key handle");
            }
            length = TLVHelper.getLength(data, offset + 2);
            response.setAttestationData(TLVHelper.getValue(data, offset + 4, length));
            offset += 4 + length;

            if (offset != data.length) {
                throw new AuthException("Register response length");
            }
            // Only successful responses get keyInfo; for error statuses it stays null.
            response.keyInfo = new RegAssertionDecoder().decode(response.getAssertion());
            return response;
        } catch (IndexOutOfBoundsException e) {
            throw new AuthException("Register response length");
        }
    }

    public byte[] toBytes() throws AuthException {
        if (statusCode == null) {
            throw new AuthException("status code is null");
        }
        // Example: a success with a 100-byte assertion and a 50-byte key handle gives 10 + 104 +
        // 54 = 168 bytes, with outer length field 164. An error status gives 10 bytes.
        int length = 4 + 6;
        if (statusCode == 0) {
            if (assertion == null || attestationData == null) {
                throw new AuthException("assertion or key handle is null");
            }
            length += 4 + assertion.length + 4 + attestationData.length;
        }
        byte[] ret = new byte[length];
        TLVHelper.setTag(RegisterRespTag, ret, 0);
        TLVHelper.setLength((short) (length - 4), ret, 2);
        TLVHelper.setTag(StatusCodeTag, ret, 4);
        TLVHelper.setLength((short) 2, ret, 6);
        TLVHelper.setShortValue(statusCode, ret, 8);
        if (statusCode == 0) {
            int offset = 10;
            TLVHelper.setTag(AssertionTag, ret, offset);
            TLVHelper.setLength((short) assertion.length, ret, offset + 2);
            TLVHelper.setValue(assertion, ret, offset + 4);
            offset += 4 + assertion.length;
            TLVHelper.setTag(KeyHandleTag, ret, offset);
            TLVHelper.setLength((short) attestationData.length, ret, offset + 2);
            TLVHelper.setValue(attestationData, ret, offset + 4);
        }
        return ret;
    }

    public Short getStatusCode() {
        return statusCode;
    }

    /** 등록 Assertion (TAG_UAFV1_REG_ASSERTION) */
    public byte[] getAssertion() {
        return assertion;
    }

    /** 키 핸들 */
    public byte[] getAttestationData() {
        return attestationData;
    }

    /** 등록 Assertion 을 읽은 키 정보 (KeyID, 공개키, 카운터...) */
    public RegAssertion getKeyInfo() {
        return keyInfo;
    }

    public void setStatusCode(Short statusCode) {
        this.statusCode = statusCode;
    }

    public void setAssertion(byte[] assertion) {
        this.assertion = assertion;
    }

    public void setAttestationData(byte[] attestationData) {
        this.attestationData = attestationData;
    }
}
