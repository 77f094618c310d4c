/*
 * Drives one background OnePass request for an OPBackgroundActivity. start reads the intent and
 * optionally runs discovery for the allowed AAIDs. It then sets up the shared OnePassProcessor
 * with a transaction-ID request and a main-looper response handler. Every result, setup errors
 * included, goes through deliver, which passes the Bundle to OnePassManager under the response key
 * and then signals resultHandler with an empty message. clearState drops both and detaches the
 * processor's handler.
 */
package com.dalleria.touchen.onepass.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalleria.onepass.client.OPDiscoveryActivity;
import com.dalleria.onepass.client.OnePassProcessor;
import com.dalleria.onepass.client.OnePassRequest;
import com.dalleria.onepass.client.exception.OnePassException;
import com.dalleria.onepass.data.OPDataManager;

/**
 * OPBackgroundActivity 의 요청 처리: ASM 상태 확인 키가 있으면 discovery 를 실행하고, 거래 ID 로 OnePassProcessor 를 실행하고,
 * 결과를 OnePassManager 에 등록된 요청(response_key)으로 전달한 뒤 화면을 닫는다.
 */
class BackgroundController {

    private final OPBackgroundActivity activity;
    private Handler resultHandler;
    private String responseKey;

    BackgroundController(OPBackgroundActivity activity) {
        this.activity = activity;
    }

    void setResultHandler(Handler handler) {
        this.resultHandler = handler;
    }

    void start(Intent intent) {
        // Saved for deliver; if the intent lacks it, results are not handed to OnePassManager, but
        // resultHandler is still signalled.
        responseKey = intent.getStringExtra("response_key");
        // setAllowedAaidCount 로 등록된 요청(checkasmstatuskey): 허용 AAID 중 단말이 지원하는 것을 discovery 로 구하여 전달
        String asmStatusKey = intent.getStringExtra("checkasmstatuskey");
        if (asmStatusKey != null) {
            String[] aaids = OPDataManager.GetLocalAAIDAllowList();
            // Discovery runs before the transaction and answers under the ASM status key; a
            // missing allow list becomes an empty array.
            new OPDiscoveryActivity(activity).process(new Intent().putExtra("response_key", asmStatusKey)
                    .putExtra("aaidlist", aaids != null ? aaids : new String[0]));
        }
        OnePassProcessor processor = OnePassProcessor.getInstance(activity);
        try {
            processor.setRequest(new OnePassRequest.Builder(OnePassRequest.Method.TRANSACTION_ID)
                    .setServerUrl(intent.getStringExtra("topsUrl"))
                    .setTransactionId(OPDataManager.getTransactionID())
                    .build());
        } catch (OnePassException e) {
            finishWithError(e.getCode(), e.getMessage());
            return;
        }
        processor.setHandlerBackground(null);
        // The handler runs on the main looper, so deliver is called on the main thread whatever
        // thread the processor answers from.
        processor.setResponseHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                deliver(msg.getData());
            }
        });
        processor.process(intent);
    }

    void finishWithError(int resultCode, String resultMsg) {
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", resultCode);
        bundle.putString("resultMsg", resultMsg);
        deliver(bundle);
    }

    private void deliver(Bundle bundle) {
        if (responseKey != null) {
            OnePassManager.deliverResult(responseKey, bundle);
            // Cleared after the first delivery, so a later result for the same request is not
            // passed to OnePassManager again.
            responseKey = null;
        }
        if (resultHandler != null) {
            resultHandler.sendEmptyMessage(0);
        }
    }

    void clearState() {
        responseKey = null;
        resultHandler = null;
        // Detaching the response handler stops later processor answers from reaching deliver after
        // the state is cleared.
        OnePassProcessor.getInstance(null).setResponseHandler(null);
    }
}
