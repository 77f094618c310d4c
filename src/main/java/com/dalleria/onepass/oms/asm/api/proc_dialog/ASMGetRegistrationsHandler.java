/*
 * Answers GetRegistrations either on message 1, which builds the reply and hands it to the
 * activity for the FIDO client, or through a direct call to getRegistrations. For the requested
 * authenticator, the reply lists the key IDs that this caller and persona registered, grouped by
 * app ID. setContext must be called first, because the caller and persona IDs are read from the
 * context.
 */
package com.dalleria.onepass.oms.asm.api.proc_dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.api.ASMProcessorActivity;
import com.dalleria.onepass.oms.asm.command.ASMRequest;
import com.dalleria.onepass.oms.asm.command.ASMResponse;
import com.dalleria.onepass.oms.asm.command.AppRegistration;
import com.dalleria.onepass.oms.asm.command.GetRegistrationsOut;
import com.dalleria.onepass.oms.asm.command.StatusCode;
import com.dalleria.onepass.oms.asm.model.ASMDbHelper;
import com.dalleria.onepass.oms.asm.model.ASMRegisterInfo;
import com.dalleria.onepass.oms.asm.model.AuthenticatorInfo2;
import com.dalleria.onepass.oms.asm.utility.ASMUtility;
import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;
import com.dalleria.onepass.oms.asm.utility.JsonHelper;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GetRegistrations 요청 처리: 호출한 앱이 요청한 인증장치에 등록한 App ID 별 키 ID 목록을 돌려준다.
 */
public class ASMGetRegistrationsHandler extends Handler {

	private static final String CLASS_NAME = "ASMGetRegistrationsHandler";

	private ASMProcessorActivity m_activity;
	private Context m_context;
	private String m_strRequest;
	private ASMDbHelper m_asmDbHelper;

	public ASMGetRegistrationsHandler(ASMProcessorActivity activity, String strRequest, ASMDbHelper asmDbHelper) {
		m_activity = activity;
		m_strRequest = strRequest;
		m_asmDbHelper = asmDbHelper;
	}

	public void setContext(Context context) {
		m_context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			// Only message code 1 is handled; the request argument is passed as null.
			Bundle bundle = getRegistrations(null).getExtras();
			m_activity.responseToFidoClient(bundle, -1);
		}
	}

	/** 응답 JSON 을 "message" 에 담은 Intent */
	public Intent getRegistrations(Intent request) {
		short statusCode = StatusCode.UAF_ASM_Status_Ok;
		GetRegistrationsOut out = null;

		ASMRequest asmRequest = null;
		try {
			asmRequest = ASMRequest.parse(m_strRequest);
		} catch (Exception e) {
			// A parse failure is only logged; the null request then leads to the error status
			// below.
			OnePassLogger.e(CLASS_NAME, "getRegistrations", e.getMessage());
		}
		AuthenticatorInfo2 authenticator = (asmRequest == null || asmRequest.getAuthenticatorIndex() == null) ? null
				: m_asmDbHelper.findAuthenticator(asmRequest.getAuthenticatorIndex());
		// Read even when the request failed; a null here or a missing authenticator gives the
		// error status.
		byte[] callerId = ASMUtility.getCallerID(m_context);

		if (authenticator == null || callerId == null) {
			statusCode = StatusCode.UAF_ASM_Status_Error;
		} else {
			byte[] personaId = ASMUtility.getPersonaId(m_context);
			// LinkedHashMap keeps app IDs in the order first seen: records (A,k1), (B,k2), (A,k3)
			// give A:[k1,k3] then B:[k2].
			Map<String, ArrayList<String>> keyIdsByApp = new LinkedHashMap<String, ArrayList<String>>();
			for (ASMRegisterInfo info : m_asmDbHelper.getRegisterInfoList()) {
				// Records of other authenticators, callers or personas are skipped.
				if (!authenticator.getAaid().equals(info.getAaId())
						|| !Arrays.equals(callerId, Base64URLHelper.decode(info.getCallerId()))
						|| !Arrays.equals(personaId, Base64URLHelper.decode(info.getPersonaId()))) {
					continue;
				}
				if (!keyIdsByApp.containsKey(info.getAppId())) {
					keyIdsByApp.put(info.getAppId(), new ArrayList<String>());
				}
				keyIdsByApp.get(info.getAppId()).add(info.getKeyId());
			}
			ArrayList<AppRegistration> appRegs = new ArrayList<AppRegistration>();
			for (Map.Entry<String, ArrayList<String>> entry : keyIdsByApp.entrySet()) {
				appRegs.add(new AppRegistration(entry.getKey(), entry.getValue().toArray(new String[0])));
			}
			out = new GetRegistrationsOut();
			// With no matching records the status stays Ok and appRegs is an empty array.
			out.setAppRegs(appRegs.toArray(new AppRegistration[0]));
		}

		ASMResponse response = new ASMResponse();
		response.setStatusCode(statusCode);
		// The status is serialized first and responseData is added only when out exists, so an
		// error reply has no responseData field.
		JsonObject json = JsonHelper.gson.toJsonTree(response).getAsJsonObject();
		if (out != null) {
			json.add("responseData", JsonHelper.gson.toJsonTree(out));
		}

		Intent intent = new Intent();
		intent.putExtra("message", json.toString());
		return intent;
	}
}
