/*
 * Handles a Deregister request in two stages on this handler. startStage runs stage 1
 * synchronously on the calling thread: it parses the request, finds the authenticator, and deletes
 * the first stored registration whose AAID, app ID, key ID, caller ID and persona ID all match,
 * along with its key data in the authenticator store. Stage 1 keeps the resulting status in a
 * field and posts stage 2 through the message queue. Stage 2 wraps the status in an ASMResponse
 * and returns it to the FIDO client through the activity. setContext must be called before
 * startStage, since the caller and persona IDs are read from the context.
 */
package com.dalleria.onepass.oms.asm.api.proc_dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.api.ASMProcessorActivity;
import com.dalleria.onepass.oms.asm.command.ASMRequest;
import com.dalleria.onepass.oms.asm.command.ASMResponse;
import com.dalleria.onepass.oms.asm.command.DeregisterIn;
import com.dalleria.onepass.oms.asm.command.StatusCode;
import com.dalleria.onepass.oms.asm.context.AdditionalInfoContext;
import com.dalleria.onepass.oms.asm.model.ASMDbHelper;
import com.dalleria.onepass.oms.asm.model.ASMRegisterInfo;
import com.dalleria.onepass.oms.asm.model.AuthenticatorInfo2;
import com.dalleria.onepass.oms.asm.utility.ASMUtility;
import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;
import com.dalleria.onepass.oms.auth.storage.AuthDbHelper;

import java.util.Arrays;

/**
 * Deregister 요청 처리: 호출한 앱의 등록(appID, keyID)을 ASM 저장소에서 지우고 인증장치의 키 정보도 지운다.
 */
public class ASMDeregisterHandler extends Handler {

	private static final String CLASS_NAME = "ASMDeregisterHandler";

	public static final int Stage01_Start = 1;
	public static final int Stage02_ReturnDeregisterResponse = 2;

	/**
	 * Last stage entered; a message with code 0 is routed to it.
	 */
	private int m_currentStage;
	private ASMProcessorActivity m_activity;
	private Context m_context;
	private String m_strRequest;
	private ASMDbHelper m_asmDbHelper;
	private AuthDbHelper m_authDbHelper;
	private AdditionalInfoContext m_additionalInfoContext;

	/**
	 * Status from stage 1, read by stage 2.
	 */
	private short m_statusCode;

	public ASMDeregisterHandler(ASMProcessorActivity activity, String strRequest, ASMDbHelper asmDbHelper, AuthDbHelper authDbHelper) {
		m_activity = activity;
		m_strRequest = strRequest;
		m_asmDbHelper = asmDbHelper;
		m_authDbHelper = authDbHelper;
	}

	public int getCurrentStage() {
		return m_currentStage;
	}

	public void setContext(Context context) {
		m_context = context;
	}

	public void setAdditionalInfo(AdditionalInfoContext additionalInfo) {
		m_additionalInfoContext = additionalInfo;
	}

	public void startStage() {
		Message msg = new Message();
		msg.what = Stage01_Start;
		// Called directly rather than queued, so stage 1 runs on the caller's thread.
		this.handleMessage(msg);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			msg.what = m_currentStage;
		}
		switch (msg.what) {
		case Stage01_Start:
			m_currentStage = Stage01_Start;
			m_statusCode = deregister();
			// Stage 2 is queued, so the response is sent after stage 1 returns, on this handler's
			// looper.
			this.sendEmptyMessage(Stage02_ReturnDeregisterResponse);
			break;
		case Stage02_ReturnDeregisterResponse:
			m_currentStage = Stage02_ReturnDeregisterResponse;
			ASMResponse response = new ASMResponse();
			response.setStatusCode(m_statusCode);

			Bundle bundle = new Bundle();
			bundle.putString("message", response.toJson());
			m_activity.responseToFidoClient(bundle, -1);
			break;
		}
	}

	private short deregister() {
		ASMRequest request;
		DeregisterIn deregisterIn;
		try {
			request = ASMRequest.parse(m_strRequest);
			deregisterIn = DeregisterIn.parse(String.valueOf(request.getArgs()));
		} catch (Exception e) {
			OnePassLogger.e(CLASS_NAME, "deregister", e.getMessage());
			// Any parse exception yields the generic error status; the exception message is only
			// logged.
			return StatusCode.UAF_ASM_Status_Error;
		}
		if (deregisterIn == null || deregisterIn.getAppID() == null || deregisterIn.getKeyID() == null
				|| request.getAuthenticatorIndex() == null) {
			return StatusCode.UAF_ASM_Status_Error;
		}

		AuthenticatorInfo2 authenticator = m_asmDbHelper.findAuthenticator(request.getAuthenticatorIndex());
		byte[] callerId = ASMUtility.getCallerID(m_context);
		if (authenticator == null || callerId == null) {
			return StatusCode.UAF_ASM_Status_Error;
		}
		byte[] personaId = ASMUtility.getPersonaId(m_context);

		// Only the first record matching all five fields is deleted; the key ID is compared as
		// stored text and decoded from Base64URL only for the key-data delete.
		for (ASMRegisterInfo info : m_asmDbHelper.getRegisterInfoList()) {
			if (authenticator.getAaid().equals(info.getAaId())
					&& deregisterIn.getAppID().equals(info.getAppId())
					&& deregisterIn.getKeyID().equals(info.getKeyId())
					&& Arrays.equals(callerId, Base64URLHelper.decode(info.getCallerId()))
					&& Arrays.equals(personaId, Base64URLHelper.decode(info.getPersonaId()))) {
				m_asmDbHelper.deleteRegisterInfo(info.getAaId(), info.getAppId(), info.getCallerId(), info.getPersonaId(), info.getKeyId());
				m_authDbHelper.deleteKeyData(authenticator.getAaid().getBytes(), Base64URLHelper.decode(info.getKeyId()));
				return StatusCode.UAF_ASM_Status_Ok;
			}
		}
		// A valid request with no matching record gives the custom key-not-found status, not the
		// generic error.
		return StatusCode.UAF_ASM_Status_Custom_KeyNotFound;
	}

	public void release() {
		// Drops the activity reference only; the databases and context stay set.
		m_activity = null;
	}
}
