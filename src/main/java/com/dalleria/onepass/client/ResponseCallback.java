/*
 * Handles the HTTP reply to OPDeregister's result report. A token in the reply is saved on the
 * deregister first, then the body is checked and parsed as DregServerResponse, and its result code
 * is turned into the code passed to deliverResult. Each failure goes to deliverError with its own
 * code.
 */
package com.dalleria.onepass.client;

import com.dalleria.onepass.client.constants.OnePassError;
import com.dalleria.onepass.context.DregServerResponse;
import com.dalleria.onepass.raonhttps.IRaonHTTPCallback;

/**
 * 해지 결과 보고(processRequest)의 응답을 OPDeregister 의 결과로 전달한다.
 */
class ResponseCallback implements IRaonHTTPCallback {
    final OPDeregister deregister;

    ResponseCallback(OPDeregister deregister) {
        this.deregister = deregister;
    }

    @Override
    public void onSuccess(String body, String channelBindings, String jsonWebToken) {
        if (jsonWebToken != null) {
            deregister.jsonWebToken = jsonWebToken;
        }
        if (body == null || body.isEmpty()) {
            deregister.deliverError(OnePassError.NO_SERVER_RESPONSE_DATA.getCode(), null);
            return;
        }
        DregServerResponse response;
        try {
            response = DregServerResponse.fromJson(body);
        } catch (Exception e) {
            deregister.deliverError(OnePassError.DATA_PARSING_ERROR.getCode(), e.getMessage());
            return;
        }
        if (response == null || response.getResultCode() == null) {
            deregister.deliverError(OnePassError.UNKNOWN_CLIENT_ERROR.getCode(), null);
            return;
        }
        int code;
        try {
            // "000" maps to the success code 1200 and any other numeric code passes unchanged,
            // e.g. "205" becomes 205; a non-numeric code is a parsing error.
            code = "000".equals(response.getResultCode()) ? 1200 : Integer.parseInt(response.getResultCode());
        } catch (NumberFormatException e) {
            deregister.deliverError(OnePassError.DATA_PARSING_ERROR.getCode(), e.getMessage());
            return;
        }
        deregister.deliverResult(code, null, response.getCustomChallenge());
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // Transport errors keep the HTTP layer's code and message.
        deregister.deliverError(errorCode, errorMsg);
    }
}
