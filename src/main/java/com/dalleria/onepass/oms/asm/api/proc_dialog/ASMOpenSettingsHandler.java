/*
 * Handles OpenSettings on message 1. It checks the requested authenticator index against the ASM
 * database, sends an Open-Settings command built from it to the authenticator processor, and
 * returns Ok or Error to the FIDO client through the activity. Every failure, including any
 * exception, becomes the generic error status; setContext must be called first, because the
 * processor is given m_context.
 */
package com.dalleria.onepass.oms.asm.api.proc_dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.api.ASMProcessorActivity;
import com.dalleria.onepass.oms.asm.command.ASMRequest;
import com.dalleria.onepass.oms.asm.command.OpenSettingsResponse;
import com.dalleria.onepass.oms.asm.command.StatusCode;
import com.dalleria.onepass.oms.asm.model.ASMDbHelper;
import com.dalleria.onepass.oms.auth.command.CommandRequest;
import com.dalleria.onepass.oms.auth.command.OpenSettingsCmd;
import com.dalleria.onepass.oms.auth.message.OpenSettingsProcessor;

/**
 * OpenSettings 요청 처리: 인증장치에 Open-Settings 명령을 보내고 그 결과를 돌려준다.
 */
public class ASMOpenSettingsHandler extends Handler {

	private static final String CLASS_NAME = "ASMOpenSettingsHandler";

	private ASMProcessorActivity m_activity;
	private Context m_context;
	private String m_strRequest;
	private ASMDbHelper m_asmDbHelper;

	public ASMOpenSettingsHandler(ASMProcessorActivity activity, String strRequest, ASMDbHelper asmDbHelper) {
		m_activity = activity;
		m_strRequest = strRequest;
		m_asmDbHelper = asmDbHelper;
	}

	public void setContext(Context context) {
		m_context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 1) {
			return;
		}
		OpenSettingsResponse response = new OpenSettingsResponse();
		response.setStatusCode(openSettings());

		Bundle bundle = new Bundle();
		bundle.putString("message", response.toJson());
		m_activity.responseToFidoClient(bundle, -1);
	}

	private short openSettings() {
		try {
			ASMRequest request = ASMRequest.parse(m_strRequest);
			Short index = request.getAuthenticatorIndex();
			// A missing index, or one with no stored authenticator, is rejected before any command
			// is sent.
			if (index == null || m_asmDbHelper.findAuthenticator(index) == null) {
				return StatusCode.UAF_ASM_Status_Error;
			}
			OpenSettingsCmd cmd = new OpenSettingsCmd();
			// The index is narrowed to its low 8 bits, so 3 stays 3 while 300 would become 44.
			cmd.setStatus((byte) index.shortValue());
			byte[] respTLV = new OpenSettingsProcessor().processOpenSettings(m_context, cmd.toBytes());
			// The reply TLV is parsed back, and only a command value of 0 counts as success.
			return CommandRequest.parse(respTLV).getCommand() == 0 ? StatusCode.UAF_ASM_Status_Ok : StatusCode.UAF_ASM_Status_Error;
		} catch (Exception e) {
			OnePassLogger.e(CLASS_NAME, "openSettings", e.getMessage());
			return StatusCode.UAF_ASM_Status_Error;
		}
	}
}
