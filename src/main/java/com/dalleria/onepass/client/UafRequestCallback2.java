/*
 * Handles the server's reply to a deregistration request. The body is checked, parsed as a
 * ReturnUAFRequest, and its status code decides the path. On status 1200 with request content, it
 * may apply a custom challenge and prepares additional info and accepted authenticators on the
 * deregister object. It then hands a bundle for the FIDO client to deregister.messageHandler.
 * Every other outcome, including transport errors through onError, goes to
 * deregister.deliverError, and each branch ends with a single such call or the single message.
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

class UafRequestCallback2 implements IRaonHTTPCallback {
    final OPDeregister deregister;

    UafRequestCallback2(OPDeregister deregister) {
        this.deregister = deregister;
    }

    @Override
    public void onSuccess(String body, String channelBindings, String jsonWebToken) {
        OnePassLogger.d("OPDeregister", LockStatusContext.decodeString(""), LockStatusContext.decodeString(""));
        // A null and an empty body are both reported as missing server data, and the method
        // returns before fromJson can see them.
        if (body == null || body.isEmpty()) {
            // 응답결과 오류 (응답값이 없음)
            OnePassLogger.e("OPDeregister", LockStatusContext.decodeString(""), LockStatusContext.decodeString(""));
            deregister.deliverError(OnePassError.NO_SERVER_RESPONSE_DATA.getCode(), LockStatusContext.decodeString(""));
            OnePassLogger.d("OPDeregister", LockStatusContext.decodeString(""), LockStatusContext.decodeString(""));
            return;
        }

        // This starts as null so that the check after the try also catches fromJson returning null
        // without throwing.
        ReturnUAFRequest responseData = null;
        try {
            // UAF 서버로부터 응답받은 값이 UAF 스펙에 적합한 값인지 파싱해본다.
            responseData = ReturnUAFRequest.fromJson(body);
        } catch (Exception e) {
            // Any exception thrown while parsing, not only a JSON syntax error, is reported as
            // DATA_PARSING_ERROR, and the exception message is added to the log.
            OnePassLogger.e("OPDeregister", LockStatusContext.decodeString(""), LockStatusContext.decodeString("") + e.getMessage());
            // 응답결과 파싱 오류
            OnePassLogger.e("OPDeregister", LockStatusContext.decodeString(""), LockStatusContext.decodeString(""));
            deregister.deliverError(OnePassError.DATA_PARSING_ERROR.getCode(), LockStatusContext.decodeString(""));
            OnePassLogger.d("OPDeregister", LockStatusContext.decodeString(""), LockStatusContext.decodeString(""));
            return;
        }

        // A parse that returns null instead of throwing is reported as UNKNOWN_CLIENT_ERROR, not
        // as a parsing error.
        if(responseData == null){
            // 응답결과 오류
            OnePassLogger.e("OPDeregister", LockStatusContext.decodeString(""), LockStatusContext.decodeString(""));
            deregister.deliverError(OnePassError.UNKNOWN_CLIENT_ERROR.getCode(), LockStatusContext.decodeString(""));
            OnePassLogger.d("OPDeregister", LockStatusContext.decodeString(""), LockStatusContext.decodeString(""));
            return;
        }

        /** 응답결과 성공 */
        if(responseData.getStatusCode() == 1200L) {
            // UAF 서버로부터 응답받은 Request Contents 가 없는 경우.
            if(responseData.getUafRequest() == null) {
                // 응답 데이터 없음
                OnePassLogger.i("OPDeregister", LockStatusContext.decodeString(""), LockStatusContext.decodeString(""));
                OnePassLogger.i("OPDeregister", LockStatusContext.decodeString(""), LockStatusContext.decodeString(""));
                // A 1200 status without request content is passed to deliverError with that same
                // 1200 code, and nothing is sent to the FIDO client.
                deregister.deliverError(1200, LockStatusContext.decodeString(""));
                return;
            }

            String customChallengeVersion = responseData.getCustomChallengeVersion();
            OnePassLogger.i("OPDeregister", LockStatusContext.decodeString(""), LockStatusContext.decodeString("") + customChallengeVersion);
            // Each of the three version branches below assigns this, so the bundle never carries
            // the initial empty value.
            String requestContent = "";
            CustomChallengeContext customChallengeContext;
            if(customChallengeVersion == null){
                // customChallengeVersion 정보가 없는 경우
                requestContent = responseData.getUafRequest();
            } else if(customChallengeVersion.equals("")){
                // An empty version still builds a challenge context and stores the version on it,
                // but the request is forwarded unmodified.
                customChallengeContext = deregister.buildChallengeContext(responseData.getUafRequest());
                customChallengeContext.setCustomChallengeVersion(customChallengeVersion);
                requestContent = responseData.getUafRequest();
            } else {
                // 커스텀 챌린지를 요청 메시지에 적용
                CustomChallengeContext ctx = deregister.buildChallengeContext(responseData.getUafRequest());
                // For any other version, the server request is rewritten with the custom challenge
                // bytes, and that rewritten message is what gets sent.
                String uafRequest = deregister.buildRegistrationMessage(responseData.getUafRequest(), ctx.getCustomChallengeBytes());
                customChallengeContext = ctx;
                customChallengeContext.setCustomChallengeVersion(customChallengeVersion);
                requestContent = uafRequest;
            }

            // Both calls run on every success path after the challenge step. acceptAuthenticators
            // receives the server's original request, not the rewritten one.
            deregister.buildAdditionalInfo();

            deregister.acceptAuthenticators(responseData.getUafRequest());

            // FIDO 요청
            Bundle bundle = new Bundle();
            bundle.putString("Type", UAFIntentType.UAF_OPERATION.name());
            bundle.putString("message", requestContent);
            // Channel bindings come straight from the HTTP callback, not from the parsed response.
            bundle.putString("channelBindings", channelBindings);
            bundle.putString("fidoClientType", deregister.infoJob.getFidoClientType());
            bundle.putString("facetIds", deregister.facetIds);

            Message msg = new Message();
            msg.what = 1;
            msg.setData(bundle);
            // sendMessage only queues the message, so the FIDO request runs later on the thread of
            // that handler's looper.
            deregister.messageHandler.sendMessage(msg);
        }else {
            // UAF 서버 에러코드 그대로 사용
            String fidoOperation = "";
            try {
                // For a status other than 1200, one field is read from the request JSON when it is
                // present. If the request is null, the JSON is invalid or the field is missing,
                // fidoOperation stays empty.
                if (responseData.getUafRequest() != null) {
                    JSONObject jObject = new JSONObject(responseData.getUafRequest());
                    fidoOperation = jObject.getString(LockStatusContext.decodeString(""));
                }
            } catch (JSONException e) {
                OnePassLogger.e("OPDeregister", LockStatusContext.decodeString(""), LockStatusContext.decodeString("") + e.getMessage());
            }
            // The server status is passed through unchanged as the error code, narrowed from long
            // to int by the cast.
            deregister.deliverError((int) responseData.getStatusCode(), fidoOperation);
        }
        // Only the success path with content and the other-status path reach this log, because the
        // earlier branches return after their own.
        OnePassLogger.d("OPDeregister", LockStatusContext.decodeString(""), LockStatusContext.decodeString(""));
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        OnePassLogger.d("OPDeregister", LockStatusContext.decodeString(""), LockStatusContext.decodeString(""));
        OnePassLogger.i("OPDeregister", LockStatusContext.decodeString(""), LockStatusContext.decodeString("") + errorCode);
        OnePassLogger.i("OPDeregister", LockStatusContext.decodeString(""), LockStatusContext.decodeString("") + errorMsg);
        // Transport errors are forwarded with their original code and message, with no mapping to
        // OnePassError.
        deregister.deliverError(errorCode, errorMsg);
        OnePassLogger.d("OPDeregister", LockStatusContext.decodeString(""), LockStatusContext.decodeString(""));
    }
}
