/*
 * Carries the user's answer to a transaction confirmation back into the flow. confirm reopens the
 * loading screen through the handler that asked, and cancel ends the request.
 */
package com.dalleria.onepass.client;

import com.dalleria.onepass.client.constants.OnePassError;
import com.dalleria.onepass.data.OnePassErrorResponse;

class TransactionConfirmCallback implements OnePassRequest.UserConfirmCallback {
    final OnePassRequest.ResponseListener listener;
    final OnePassResultHandler handler;

    TransactionConfirmCallback(OnePassResultHandler handler, OnePassRequest.ResponseListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void confirm() {
        handler.launchLoadingScreen();
    }

    @Override
    public void cancel() {
        // A cancel is reported as OPERATION_CANCELED, with the message localized through the
        // handler's activity.
        listener.onFailure(new OnePassErrorResponse(
                OnePassError.OPERATION_CANCELED.getCode(),
                OnePassError.OPERATION_CANCELED.getMessage(handler.activity)
        ));
    }
}
