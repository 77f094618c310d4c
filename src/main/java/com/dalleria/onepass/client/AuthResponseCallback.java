/*
 * Turns the UAF server's HTTP callback into OPAuthentication results. A JSON web token is stored
 * first. Then an empty, unparsable or null body becomes notifyError with a client code, and any
 * parsed response goes to sendResult with its status.
 */
package com.dalleria.onepass.client;

import com.dalleria.onepass.client.constants.OnePassError;
import com.dalleria.onepass.client.fido.uaf.messages.ServerResponse;
import com.dalleria.onepass.raonhttps.IRaonHTTPCallback;

/**
 * UAF 서버(processUafResponse)의 응답을 OPAuthentication 의 결과로 전달한다.
 */
class AuthResponseCallback implements IRaonHTTPCallback {
    final OPAuthentication authentication;

    AuthResponseCallback(OPAuthentication authentication) {
        this.authentication = authentication;
    }

    @Override
    public void onSuccess(String body, String channelBindings, String jsonWebToken) {
        // Stored before the body checks, so the token is kept even when the body is empty or fails
        // to parse.
        if (jsonWebToken != null) {
            authentication.jsonWebToken = jsonWebToken;
        }
        if (body == null || body.isEmpty()) {
            authentication.notifyError(OnePassError.NO_SERVER_RESPONSE_DATA.getCode(), null);
            return;
        }
        ServerResponse response;
        try {
            response = ServerResponse.fromJson(body);
        } catch (Exception e) {
            authentication.notifyError(OnePassError.DATA_PARSING_ERROR.getCode(), e.getMessage());
            return;
        }
        if (response == null) {
            authentication.notifyError(OnePassError.UNKNOWN_CLIENT_ERROR.getCode(), null);
            return;
        }
        // Only status 1200 stores a session key; other statuses still reach sendResult, which
        // receives the code.
        if (response.getStatusCode() == 1200) {
            authentication.sessionKey = response.getSessionKey();
        }
        authentication.sendResult(response.getStatusCode(), response.getDescription(), response.getCustomChallenge());
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // Transport errors pass their code and message through unchanged.
        authentication.notifyError(errorCode, errorMsg);
    }
}
