/*
 * Handles the UAF server's reply to OPRegister. A token in the reply is saved first, and an empty
 * or unparsable body becomes an error. Otherwise the status code, description and custom challenge
 * go to sendResultMessage, whatever the status.
 */
package com.dalleria.onepass.client;

import com.dalleria.onepass.client.constants.OnePassError;
import com.dalleria.onepass.client.fido.uaf.messages.ServerResponse;
import com.dalleria.onepass.raonhttps.IRaonHTTPCallback;

/**
 * UAF 서버(processUafResponse)의 응답을 OPRegister 의 결과로 전달한다.
 */
class UafResponseCallback implements IRaonHTTPCallback {
    final OPRegister register;

    UafResponseCallback(OPRegister register) {
        this.register = register;
    }

    @Override
    public void onSuccess(String body, String channelBindings, String jsonWebToken) {
        if (jsonWebToken != null) {
            register.jsonWebToken = jsonWebToken;
        }
        if (body == null || body.isEmpty()) {
            register.notifyError(OnePassError.NO_SERVER_RESPONSE_DATA.getCode(), null);
            return;
        }
        ServerResponse response;
        try {
            response = ServerResponse.fromJson(body);
        } catch (Exception e) {
            register.notifyError(OnePassError.DATA_PARSING_ERROR.getCode(), e.getMessage());
            return;
        }
        if (response == null) {
            register.notifyError(OnePassError.UNKNOWN_CLIENT_ERROR.getCode(), null);
            return;
        }
        // Only status 1200 stores the session key and reports the registered AAID and KeyID, read
        // from register.lastMessage; a null parse result skips that report but not the result
        // message.
        if (response.getStatusCode() == 1200) {
            register.sessionKey = response.getSessionKey();
            // 등록된 인증장치의 AAID, KeyID 를 알린다.
            String[] aaidAndKeyId = register.parseRegAssertion(register.lastMessage);
            if (aaidAndKeyId != null) {
                // The KeyID is wrapped in a one-element array.
                register.invokeAssertionCallback(aaidAndKeyId[0], new String[]{aaidAndKeyId[1]});
            }
        }
        register.sendResultMessage(response.getStatusCode(), response.getDescription(), response.getCustomChallenge());
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        register.notifyError(errorCode, errorMsg);
    }
}
