/*
 * Reads and writes the fixed 10-byte Open-Settings response: an outer TLV of length 6 wrapping one
 * status TLV of length 2. parse rejects anything but that exact shape, and toBytes throws if no
 * status has been set.
 */
package com.dalleria.onepass.oms.auth.command;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.TLVHelper;

/**
 * Open-Settings 명령의 응답 (TAG_UAFV1_OPEN_SETTINGS_CMD_RESPONSE): 상태 코드 하나.
 */
public class CommandRequest {

    private static final short OpenSettingsRespTag = (short) 0x3606;
    private static final short StatusCodeTag = (short) 0x2808;

    private Short command;

    public static CommandRequest parse(byte[] buffer) throws AuthException {
        // The length check runs first, so the tag and length reads after it never go out of range.
        if (buffer == null || buffer.length != 10
                || TLVHelper.getTag(buffer, 0) != OpenSettingsRespTag || TLVHelper.getLength(buffer, 2) != 6
                || TLVHelper.getTag(buffer, 4) != StatusCodeTag || TLVHelper.getLength(buffer, 6) != 2) {
            throw new AuthException("Open-Settings response");
        }
        CommandRequest response = new CommandRequest();
        response.setCommand(TLVHelper.getShortValue(buffer, 8));
        return response;
    }

    public byte[] toBytes() throws AuthException {
        if (command == null) {
            throw new AuthException("status code is null");
        }
        byte[] ret = new byte[10];
        TLVHelper.setTag(OpenSettingsRespTag, ret, 0);
        TLVHelper.setLength((short) 6, ret, 2);
        TLVHelper.setTag(StatusCodeTag, ret, 4);
        TLVHelper.setLength((short) 2, ret, 6);
        TLVHelper.setShortValue(command, ret, 8);
        return ret;
    }

    /** 상태 코드 */
    public Short getCommand() {
        return command;
    }

    /** 상태 코드 */
    public void setCommand(short command) {
        this.command = command;
    }
}
