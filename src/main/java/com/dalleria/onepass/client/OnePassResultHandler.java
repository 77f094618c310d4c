/*
 * Turns a result bundle from the OnePass processor into calls on the request's listeners. A result
 * code of 1200 is treated as success, and any other code becomes an error response. When the
 * bundle carries transaction content, the user's confirmation is asked for first. When a service
 * transaction id was set, the success is first sent to the server for a check rather than reported
 * straight away. launchLoadingScreen registers a new handler with the processor and then starts
 * the client activity, and TransactionConfirmCallback calls back into it.
 */
package com.dalleria.onepass.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.dalleria.onepass.context.OnePassContext;
import com.dalleria.onepass.data.OPPropertyManager;
import com.dalleria.onepass.data.OnePassErrorResponse;
import com.dalleria.onepass.data.OnePassResponse;
import com.dalleria.onepass.raonhttps.RaonHttpRequest;

/**
 * The implicit no-argument Handler constructor binds to the looper of the creating thread, so
 * instances must be created on a thread that has a Looper.
 */
class OnePassResultHandler extends Handler {
    private final OnePassRequest request;
    /**
     * Package-private so that TransactionConfirmCallback can read the activity when it builds a
     * localized cancel message.
     */
    final Activity activity;
    private final int requestCode;

    OnePassResultHandler(Activity activity, OnePassRequest request, int requestCode) {
        this.activity = activity;
        this.request = request;
        this.requestCode = requestCode;
    }

    final void launchLoadingScreen() {
        OnePassProcessor proc = OnePassProcessor.getInstance(activity);
        // A fresh handler with the same activity, request and requestCode is registered before the
        // activity starts, so the next result is handled against the same listeners.
        proc.setResponseHandler(new OnePassResultHandler(activity, request, requestCode));
        // 로딩화면을 띄운다.
        Intent intent = new Intent(activity, OnePassClientActivity.class);
        intent.putExtra("type_loading", 10);
        // SINGLE_TOP with CLEAR_TOP reuses an existing client activity and clears any activities
        // above it, instead of stacking a second loading screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
        // Passing zero for both animations removes the transition, so the loading screen appears
        // without animating.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        OnePassRequest.ResponseListener listener = request.getResponseListener();
        // Without a response listener there is nowhere to report, so the message is dropped.
        if (listener == null) return;

        Bundle resultData = msg.getData();
        // getInt returns 0 when the key is missing, so a bundle without resultCode falls into the
        // failure branch.
        int resultCode = resultData.getInt("resultCode");
        if (resultCode == 1200) {
            if (resultData.containsKey("transactionContent")) {
                // 트랜잭션 처리
                OnePassRequest.TransactionConfirmationListener confirmListener = request.getTransactionConfirmationListener();
                // With no confirmation listener, the user is not asked and the flow goes straight
                // on to the loading screen.
                if (confirmListener == null) {
                    launchLoadingScreen();
                    return;
                }
                byte[] confirmationTextBytes = resultData.getByteArray("transactionContent");
                // The bytes are decoded with the platform default charset, and null content
                // becomes an empty string.
                confirmListener.onConfirm(confirmationTextBytes != null ? new String(confirmationTextBytes) : "", new TransactionConfirmCallback(this, listener));
            } else {
                // 성공
                OnePassResponse response = new OnePassResponse(resultData);
                String svcTransactionId = request.getServiceTransactionId();
                // A null or empty service transaction id means no server check is needed, so
                // success is reported right away.
                if (TextUtils.isEmpty(svcTransactionId)) {
                    listener.onSuccess(response);
                } else {
                    // if svcTransaction ID has been specified, then generate a request to confirm its validity.
                    OnePassContext context = new OnePassContext();
                    context.setSiteId(request.getSiteId());
                    context.setSvcId(request.getServiceId());
                    context.setSvcTrId(svcTransactionId);
                    context.setLoginId(request.getUserId());
                    context.setSessionKey(response.getSessionKey());
                    // HTML escaping is turned off, so characters such as < > & = appear literally
                    // in the JSON. The reply is handled on the main looper by
                    // RegistrationResponseHandler, which receives the listener and response, so
                    // onSuccess is not called here.
                    RaonHttpRequest.executeRequestAsync(
                            OPPropertyManager.getBizRequestUrl(),
                            "trResultConfirm",
                            new GsonBuilder().disableHtmlEscaping().create().toJson(context),
                            new RegistrationResponseHandler(this, Looper.getMainLooper(), listener, response)
                    );
                }
            }
        } else {
            // 실패했다면, ErrorResponse 에 저장해서 리턴한다.
            OnePassErrorResponse errResponse = new OnePassErrorResponse(resultData);
            // This covers every code other than 1200, including the 0 that comes from a missing
            // key.
            listener.onFailure(errResponse);
        }
    }
}
