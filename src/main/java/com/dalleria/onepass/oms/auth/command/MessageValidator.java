/*
 * Accepts only a 4-byte GetInfo command whose tag matches and whose length field is 0. Otherwise
 * it throws AuthException, with a different message for a wrong size, tag or length.
 */
package com.dalleria.onepass.oms.auth.command;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.TLVHelper;

/**
 * GetInfo 명령(TAG_UAFV1_GETINFO_CMD, 값 없음) 검사
 */
public class MessageValidator {

    private static final short GetInfoCmdTag = (short) 0x3401;

    public static void validate(byte[] cmd) throws AuthException {
        if (cmd == null || cmd.length != 4) {
            throw new AuthException("GetInfo command length");
        }
        if (TLVHelper.getTag(cmd, 0) != GetInfoCmdTag) {
            throw new AuthException("GetInfo command tag");
        }
        if (TLVHelper.getLength(cmd, 2) != 0) {
            throw new AuthException("GetInfo command value");
        }
    }
}
