/*
 * Builds the GetInfo reply synchronously: it reads the authenticator list from the ASM database
 * into the response and returns the JSON under the "message" extra of a new Intent.
 */
package com.dalleria.onepass.oms.asm.api.proc_dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.command.GetInfoOut;
import com.dalleria.onepass.oms.asm.command.GetInfoResponse;
import com.dalleria.onepass.oms.asm.command.StatusCode;
import com.dalleria.onepass.oms.asm.model.ASMDbHelper;

/**
 * GetInfo 요청 처리: 설치된 인증장치 정보를 ASM 저장소에서 읽어 GetInfoResponse 로 돌려준다.
 */
public class ASMGetInfoHandler extends Handler {

	private static final String CLASS_NAME = "ASMGetInfoHandler";

	private Context m_context;
	private String m_strRequest;
	private ASMDbHelper m_asmDbHelper;

	public ASMGetInfoHandler(Context context, String strRequest, ASMDbHelper asmDbHelper) {
		m_context = context;
		m_strRequest = strRequest;
		m_asmDbHelper = asmDbHelper;
	}

	/** 응답 JSON 을 "message" 에 담은 Intent */
	public Intent getInfo() {
		GetInfoResponse response = new GetInfoResponse();
		// With no database, for example after release, the reply carries the error status and no
		// response data.
		if (m_asmDbHelper == null) {
			OnePassLogger.e(CLASS_NAME, "getInfo", "no ASM database");
			response.setStatusCode(StatusCode.UAF_ASM_Status_Error);
		} else {
			GetInfoOut out = new GetInfoOut();
			out.setAuthenticators(m_asmDbHelper.getAuthenticatorInfos());
			response.setStatusCode(StatusCode.UAF_ASM_Status_Ok);
			response.setResponseData(out);
		}

		Intent intent = new Intent();
		intent.putExtra("message", response.toJson());
		return intent;
	}

	public void release() {
		m_context = null;
		// After release, getInfo still returns an Intent, but it carries the error status.
		m_asmDbHelper = null;
	}
}
