/*
 * Completes the OnePass step of registration. On success it writes the user verification value
 * from the response into the shared operation data, along with the matching authenticator AAID
 * when UafAuthenticator recognises that value. Later stages store both with the user. On failure
 * it completes the future exceptionally with ONEPASS_SERVER_RESPONSE_ERROR, carrying the server's
 * error code and message.
 */
package com.dalleria.mfa.operation;

import com.dalleria.mfa.constants.MfaError;
import com.dalleria.mfa.constants.UafAuthenticator;
import com.dalleria.mfa.exception.MfaOperateException;
import com.dalleria.mfa.operation.data.MfaOperationData;
import com.dalleria.onepass.client.OnePassRequest;
import com.dalleria.onepass.data.OnePassErrorResponse;
import com.dalleria.onepass.data.OnePassResponse;

import java9.util.concurrent.CompletableFuture;

class RegistrationResponseListener implements OnePassRequest.ResponseListener {

    final MfaRegistration registration;

    final CompletableFuture<MfaOperationData> future;

    final MfaOperationData data;

    RegistrationResponseListener(final MfaRegistration registration,
                                 final CompletableFuture<MfaOperationData> future,
                                 final MfaOperationData data) {
        this.registration = registration;
        this.future = future;
        this.data = data;
    }

    @Override
    public void onSuccess(OnePassResponse response) {
        int userVerification = response.getUserVerification();
        UafAuthenticator authenticator = UafAuthenticator.valueOf(userVerification);
        // When valueOf returns null, the authenticator id stays null, but the raw verification
        // value is still stored as reported.
        String authenticatorId = authenticator != null ? authenticator.getAaid() : null;
        future.complete(
                data.setAuthenticatorId(authenticatorId)
                        .setUserVerification(userVerification)
        );
    }

    @Override
    public void onFailure(OnePassErrorResponse response) {
        future.completeExceptionally(
                new MfaOperateException(
                        MfaError.ONEPASS_SERVER_RESPONSE_ERROR
                                .setResultCode(response.getErrorCode())
                                .setResultMessage(response.getErrorMessage())
                )
        );
    }

}
