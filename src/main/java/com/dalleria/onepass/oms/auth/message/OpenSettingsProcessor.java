/*
 * Answers an open-settings request with a serialized CommandRequest. processOpenSettings first
 * passes the incoming bytes to OpenSettingsCmd.parse and uses only whether it throws
 * AuthException. If parsing succeeds, it serializes a CommandRequest with command value 6. If
 * parsing or that serialization fails, it calls sendOpenSettingsRequest to build one with value 1
 * instead. Each path logs the input and output as hex and returns the bytes, which are null when
 * even the fallback serialization fails.
 */
package com.dalleria.onepass.oms.auth.message;

import android.content.Context;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.command.DeregisterIn;
import com.dalleria.onepass.oms.auth.command.CommandRequest;
import com.dalleria.onepass.oms.auth.command.OpenSettingsCmd;
import com.dalleria.onepass.oms.auth.storage.AuthenticatorDbColumns;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.ByteHelper;

/*
 * ASM_OPEN_SETTINGS_REQ 을 처리하는 클래스
 * */
public class OpenSettingsProcessor {

    private static final String LOG_TAG = "Auth_OpenSettings";

    /**
     * Sets the given code as the command of a new CommandRequest and returns its bytes. If toBytes
     * throws AuthException, the error is logged and result stays null, so callers can receive
     * null.
     */
    private static byte[] sendOpenSettingsRequest(short code) {
        String method = DeregisterIn.decodeText("");
        byte[] result = null;

        OnePassLogger.d(LOG_TAG, method, AuthenticatorDbColumns.decodeString(""));
        OnePassLogger.i(LOG_TAG, method, AuthenticatorDbColumns.decodeString("") + code);

        CommandRequest resp = new CommandRequest();
        resp.setCommand(code);

        try {
            result = resp.toBytes();
        } catch (AuthException e) {
            OnePassLogger.e(LOG_TAG, method, AuthenticatorDbColumns.decodeString("") + e.getMessage());
        }

        OnePassLogger.d(LOG_TAG, method, AuthenticatorDbColumns.decodeString(""));
        return result;
    }

    /*
     * ASM_OPEN_SETTINGS_REQ receiver
     * */
    public byte[] processOpenSettings(Context context, byte[] rData) {
        String method = DeregisterIn.decodeText("");

        byte[] resp_tlv = null;

        OnePassLogger.d(LOG_TAG, method, AuthenticatorDbColumns.decodeString(""));
        OnePassLogger.i(LOG_TAG, method, AuthenticatorDbColumns.decodeString("") + ByteHelper.byteArrayToHexString(rData));

        try {
            // The parsed command is discarded; this call only decides, through AuthException,
            // whether the request is accepted.
            OpenSettingsCmd.parse(rData);
        } catch (AuthException e) {
            //error parse logstring input data
            short code = (short) 1;
            // Parse failure takes the fallback path, so the reply carries command value 1 instead
            // of 6.
            resp_tlv = sendOpenSettingsRequest(code);
            OnePassLogger.e(LOG_TAG, method, AuthenticatorDbColumns.decodeString("") + ByteHelper.byteArrayToHexString(resp_tlv));
            OnePassLogger.d(LOG_TAG, method, AuthenticatorDbColumns.decodeString(""));
            return resp_tlv;
        }

        CommandRequest commandRequest = new CommandRequest();
        // Value 6 is sent only when parsing succeeded; both failure paths send 1 through
        // sendOpenSettingsRequest.
        commandRequest.setCommand((short) 6);

        try {
            resp_tlv = commandRequest.toBytes();
        } catch (AuthException e) {
            short code = (short) 1;
            // A failure to serialize the success reply falls back to the same value-1 reply as a
            // parse failure.
            resp_tlv = sendOpenSettingsRequest(code);
            OnePassLogger.e(LOG_TAG, method, AuthenticatorDbColumns.decodeString("") + ByteHelper.byteArrayToHexString(resp_tlv));
            OnePassLogger.d(LOG_TAG, method, AuthenticatorDbColumns.decodeString(""));
            return resp_tlv;
        }

        OnePassLogger.i(LOG_TAG, method, AuthenticatorDbColumns.decodeString("") + ByteHelper.byteArrayToHexString(resp_tlv));
        OnePassLogger.d(LOG_TAG, method, AuthenticatorDbColumns.decodeString(""));
        return resp_tlv;
    }

}
