/*
 * Starts a OnePass request in a fixed order. The arguments are checked, then the shared
 * OnePassProcessor receives the request and a result handler bound to the calling activity. Only
 * after that is the progress activity started for result, with the user id, server URL and push
 * token.
 */
package com.dalleria.onepass.client;

import android.app.Activity;
import android.content.Intent;

import com.dalleria.onepass.client.exception.OnePassIllegalArgumentException;
import com.dalleria.onepass.common.constants.OnePassIntentExtra;

/**
 * OnePass 요청 실행: 진행상태 화면(OnePassClientActivity)을 띄우고 결과를 요청의 ResponseListener 로 전달한다.
 */
public class OnePassClient {

    public OnePassClient() {
    }

    /**
     * @param activity    결과를 받을 Activity
     * @param request     실행할 요청
     * @param requestCode startActivityForResult 요청 코드
     */
    public void execute(Activity activity, OnePassRequest request, int requestCode) throws OnePassIllegalArgumentException {
        if (activity == null || request == null) {
            throw new OnePassIllegalArgumentException("activity, request");
        }
        OnePassProcessor processor = OnePassProcessor.getInstance(activity);
        processor.setRequest(request);
        processor.setResponseHandler(new OnePassResultHandler(activity, request, requestCode));

        Intent intent = new Intent(activity, OnePassClientActivity.class);
        intent.putExtra("loginId", request.getUserId());
        intent.putExtra("topsUrl", request.getServerUrl());
        intent.putExtra(OnePassIntentExtra.PUSH_DEVICE_TOKEN.name(), request.getPushDeviceToken());
        // SINGLE_TOP with CLEAR_TOP reuses a progress activity already on the stack instead of
        // stacking a second one, and the zero transitions below start it without animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }
}
