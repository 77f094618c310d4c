/*
 * Handles the HTTP result of asking the UAF server for an authentication request on behalf of one
 * OPAuthentication. A body is checked, parsed and sorted by status code: an empty body, a parse
 * failure, a null parse result, a 1200 status without content and any other status all end in
 * notifyError. Only a 1200 response with content goes on. That path fills the custom challenge,
 * additional info and accepted policy on the shared OPAuthentication, then sends the request to
 * authReceiver as a Message. Transport failures arrive through onError and are forwarded
 * unchanged.
 */
package com.dalleria.onepass.client;

import android.os.Bundle;
import android.os.Message;

import com.dalleria.onepass.client.constants.OnePassError;
import com.dalleria.onepass.client.fido.uaf.constants.UAFIntentType;
import com.dalleria.onepass.client.fido.uaf.messages.ReturnUAFRequest;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.context.CustomChallengeContext;
import com.dalleria.onepass.oms.asm.context.LockStatusContext;
import com.dalleria.onepass.raonhttps.IRaonHTTPCallback;

import org.json.JSONException;
import org.json.JSONObject;

class AuthRequestCallback implements IRaonHTTPCallback {
    /**
     * The OPAuthentication whose fields this callback writes (jsonWebToken, customChallenge) and
     * whose notifyError and authReceiver receive every outcome.
     */
    final OPAuthentication authentication;

    AuthRequestCallback(OPAuthentication authentication) {
        this.authentication = authentication;
    }

    @Override
    public void onSuccess(String body, String channelBindings, String jsonWebToken) {
        // Stored before any check, so the token is kept even when the body later proves empty or
        // unparsable.
        authentication.jsonWebToken = jsonWebToken;
        OnePassLogger.d("OPAuthentication", LockStatusContext.decodeString(""), LockStatusContext.decodeString(""));
        // A null or empty body stops here with NO_SERVER_RESPONSE_DATA; nothing is parsed and no
        // Message is sent.
        if (body == null || body.isEmpty()) {
            // 응답결과 오류 (응답값이 없음)
            OnePassLogger.e("OPAuthentication", LockStatusContext.decodeString(""), LockStatusContext.decodeString(""));
            authentication.notifyError(OnePassError.NO_SERVER_RESPONSE_DATA.getCode(), LockStatusContext.decodeString(""));
            OnePassLogger.d("OPAuthentication", LockStatusContext.decodeString(""), LockStatusContext.decodeString(""));
            return;
        }

        ReturnUAFRequest responseData = null;
        // Any exception from fromJson, not only JSON errors, is turned into DATA_PARSING_ERROR
        // after its message is logged.
        try {
            // UAF 서버로부터 응답받은 값이 UAF 스펙에 적합한 값인지 파싱해본다.
            responseData = ReturnUAFRequest.fromJson(body);
        } catch (Exception e) {
            OnePassLogger.e("OPAuthentication", LockStatusContext.decodeString(""), LockStatusContext.decodeString("") + e.getMessage());
            // 응답결과 파싱 오류
            OnePassLogger.e("OPAuthentication", LockStatusContext.decodeString(""), LockStatusContext.decodeString(""));
            authentication.notifyError(OnePassError.DATA_PARSING_ERROR.getCode(), LockStatusContext.decodeString(""));
            OnePassLogger.d("OPAuthentication", LockStatusContext.decodeString(""), LockStatusContext.decodeString(""));
            return;
        }

        // Covers a parser that returns null instead of throwing; reported as UNKNOWN_CLIENT_ERROR.
        if(responseData == null){
            // 응답결과 오류
            OnePassLogger.e("OPAuthentication", LockStatusContext.decodeString(""), LockStatusContext.decodeString(""));
            authentication.notifyError(OnePassError.UNKNOWN_CLIENT_ERROR.getCode(), LockStatusContext.decodeString(""));
            OnePassLogger.d("OPAuthentication", LockStatusContext.decodeString(""), LockStatusContext.decodeString(""));
            return;
        }

        /** 응답결과 성공 */
        if(responseData.getStatusCode() == 1200L) {
            // UAF 서버로부터 응답받은 Request Contents 가 없는 경우.
            if(responseData.getUafRequest() == null) {
                // 응답 데이터 없음
                OnePassLogger.i("OPAuthentication", LockStatusContext.decodeString(""), LockStatusContext.decodeString(""));
                OnePassLogger.i("OPAuthentication", LockStatusContext.decodeString(""), LockStatusContext.decodeString(""));
                // A success status with no request content is still an error, and 1200 itself is
                // used as the error code.
                authentication.notifyError(1200, LockStatusContext.decodeString(""));
                return;
            }

            String customChallengeVersion = responseData.getCustomChallengeVersion();
            OnePassLogger.i("OPAuthentication", LockStatusContext.decodeString(""), LockStatusContext.decodeString("") + customChallengeVersion);
            String requestContent = "";
            CustomChallengeContext customChallengeContext;
            // There are three cases. With no version, the server's request is sent as is. In the
            // middle branch, a challenge context is built and stored, but the request is still
            // sent unchanged. Any other version also rewrites the request with the challenge
            // bytes.
            if(customChallengeVersion == null){
                // customChallengeVersion 정보가 없는 경우
                requestContent = responseData.getUafRequest();
            } else if(customChallengeVersion.equals("")){
                customChallengeContext = authentication.buildCustomChallenge(responseData.getUafRequest());
                customChallengeContext.setCustomChallengeVersion(customChallengeVersion);
                authentication.customChallenge = customChallengeContext;
                requestContent = responseData.getUafRequest();
            } else {
                // 커스텀 챌린지를 요청 메시지에 적용
                CustomChallengeContext ctx = authentication.buildCustomChallenge(responseData.getUafRequest());
                // Only this branch sends a message that differs from the server's: the challenge
                // bytes from ctx are merged into the request.
                String uafRequest = authentication.buildAuthenticationRequest(responseData.getUafRequest(), ctx.getCustomChallengeBytes());
                customChallengeContext = ctx;
                customChallengeContext.setCustomChallengeVersion(customChallengeVersion);
                authentication.customChallenge = customChallengeContext;
                requestContent = uafRequest;
            }

            authentication.fillAdditionalInfo();

            // Given the server's original request, not requestContent, so the policy is read from
            // the unmodified message even after the challenge was applied.
            authentication.applyAcceptedPolicy(responseData.getUafRequest());

            // FIDO 요청
            Bundle bundle = new Bundle();
            bundle.putString("Type", UAFIntentType.UAF_OPERATION.name());
            bundle.putString("message", requestContent);
            bundle.putString("channelBindings", channelBindings);
            // authentication.job must be set before this callback runs, or this line throws
            // NullPointerException.
            bundle.putString("fidoClientType", authentication.job.getFidoClientType());
            bundle.putString("facetIds", authentication.facetIds);

            Message msg = new Message();
            msg.what = 1;
            msg.setData(bundle);
            authentication.authReceiver.sendMessage(msg);
        }else {
            // UAF 서버 에러코드 그대로 사용
            String fidoOperation = "";
            try {
                // For any status other than 1200, the server's code is passed through, cast from
                // long to int. The message is one field of the request content, or "" when content
                // is absent or not JSON. For example, statusCode 1498 with no content gives
                // notifyError(1498, "").
                if (responseData.getUafRequest() != null) {
                    JSONObject jObject = new JSONObject(responseData.getUafRequest());
                    fidoOperation = jObject.getString(LockStatusContext.decodeString(""));
                }
            } catch (JSONException e) {
                OnePassLogger.e("OPAuthentication", LockStatusContext.decodeString(""), LockStatusContext.decodeString("") + e.getMessage());
            }
            authentication.notifyError((int) responseData.getStatusCode(), fidoOperation);
        }
        OnePassLogger.d("OPAuthentication", LockStatusContext.decodeString(""), LockStatusContext.decodeString(""));
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        OnePassLogger.d("OPAuthentication", LockStatusContext.decodeString(""), LockStatusContext.decodeString(""));
        OnePassLogger.i("OPAuthentication", LockStatusContext.decodeString(""), LockStatusContext.decodeString("") + errorCode);
        OnePassLogger.i("OPAuthentication", LockStatusContext.decodeString(""), LockStatusContext.decodeString("") + errorMsg);
        // Transport-level failures keep the HTTP layer's own code and message; no parsing is
        // attempted.
        authentication.notifyError(errorCode, errorMsg);
        OnePassLogger.d("OPAuthentication", LockStatusContext.decodeString(""), LockStatusContext.decodeString(""));
    }
}
