/*
 * Serializes a GetInfo response TLV: outer tag and length, a 2-byte status TLV, an optional 1-byte
 * API version TLV, then each message's bytes appended unchanged. toBytes first sizes the buffer,
 * then writes the same pieces in the same order.
 */
package com.dalleria.onepass.oms.auth.command;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.TLVHelper;

/**
 * GetInfo 명령의 응답 (TAG_UAFV1_GETINFO_CMD_RESPONSE):
 * 상태 코드, 성공이면 API 버전과 인증장치 정보({@link AuthMessage}) 목록.
 */
public class AuthCommandRequest {

    private static final short GetInfoRespTag = (short) 0x3601;
    private static final short StatusCodeTag = (short) 0x2808;
    private static final short ApiVersionTag = (short) 0x280E;

    private Short commandCode;
    private Byte version;
    private AuthMessage[] messages;

    public byte[] toBytes() throws AuthException {
        if (commandCode == null) {
            throw new AuthException("status code is null");
        }
        byte[][] infos = new byte[messages == null ? 0 : messages.length][];
        // 4 bytes of outer header plus the 6-byte status TLV; a version adds 5 (4 header, 1
        // value). For example, no version and two 20-byte messages give 50 bytes, and the outer
        // length field reads 46.
        int length = 4 + 6;
        if (version != null) {
            length += 5;
        }
        for (int i = 0; i < infos.length; i++) {
            // Each message is serialized once here and the same bytes are copied later, so the
            // computed size matches what is written.
            infos[i] = messages[i].toBytes();
            length += infos[i].length;
        }

        byte[] ret = new byte[length];
        int offset = 0;
        TLVHelper.setTag(GetInfoRespTag, ret, offset);
        TLVHelper.setLength((short) (length - 4), ret, offset + 2);
        offset += 4;
        TLVHelper.setTag(StatusCodeTag, ret, offset);
        TLVHelper.setLength((short) 2, ret, offset + 2);
        TLVHelper.setShortValue(commandCode, ret, offset + 4);
        offset += 6;
        if (version != null) {
            TLVHelper.setTag(ApiVersionTag, ret, offset);
            TLVHelper.setLength((short) 1, ret, offset + 2);
            ret[offset + 4] = version;
            offset += 5;
        }
        for (byte[] info : infos) {
            TLVHelper.setValue(info, ret, offset);
            offset += info.length;
        }
        return ret;
    }

    /** 상태 코드 */
    public void setCommandCode(short commandCode) {
        this.commandCode = commandCode;
    }

    /** API 버전 */
    public void setVersion(byte version) {
        this.version = version;
    }

    /** 인증장치 정보 목록 */
    public void setMessages(AuthMessage[] messages) {
        this.messages = messages;
    }
}
