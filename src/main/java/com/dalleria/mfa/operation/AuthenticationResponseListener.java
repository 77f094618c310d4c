/*
 * Bridges a OnePass request's callbacks to an authentication step's CompletableFuture. A success
 * response completes the future with the operation data given at construction, unchanged. An error
 * response completes it exceptionally with an MfaOperateException that carries the server's error
 * code and message. The authentication reference is stored but not read by either callback.
 */
package com.dalleria.mfa.operation;

import com.dalleria.mfa.constants.MfaError;
import com.dalleria.mfa.exception.MfaOperateException;
import com.dalleria.mfa.operation.data.MfaOperationData;
import com.dalleria.onepass.client.OnePassRequest;
import com.dalleria.onepass.data.OnePassErrorResponse;
import com.dalleria.onepass.data.OnePassResponse;

import java9.util.concurrent.CompletableFuture;

class AuthenticationResponseListener implements OnePassRequest.ResponseListener {

    final MfaAuthentication authentication;

    final CompletableFuture<MfaOperationData> future;

    final MfaOperationData data;

    AuthenticationResponseListener(final MfaAuthentication authentication,
                                   final CompletableFuture<MfaOperationData> future,
                                   final MfaOperationData data) {
        this.authentication = authentication;
        this.future = future;
        this.data = data;
    }

    @Override
    public void onSuccess(OnePassResponse response) {
        future.complete(data);
    }

    @Override
    public void onFailure(OnePassErrorResponse response) {
        // The OnePass error code and message are set on ONEPASS_SERVER_RESPONSE_ERROR, so later
        // error handling sees the server's own result instead of a generic error.
        future.completeExceptionally(new MfaOperateException(
                MfaError.ONEPASS_SERVER_RESPONSE_ERROR
                        .setResultCode(response.getErrorCode())
                        .setResultMessage(response.getErrorMessage()))
        );
    }

}
