package com.dalleria.onepass.oms.network.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.priretec.lockmodule.network.HttpRequestHelper;
import com.dalleria.onepass.data.OPPropertyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalFailCount {

    /**
     * 인증 실패를 서버에 알린다. 응답은 HttpRequestHelper 형식(KEY_RESULT, KEY_DATA ...)으로 handler에 전달된다.
     * @param context context
     * @param bundle 요청 정보 (서버로 JSON으로 보냄)
     * @param handler 응답 핸들러
     */
    public void sendToServerFailAuth(Context context, Bundle bundle, Handler handler) {
        JSONObject request = new JSONObject();
        // A null bundle sends an empty JSON object.
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    // wrap gives null for values it cannot convert, and put with null removes the
                    // key, so those entries are not sent.
                    request.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (JSONException e) {
                    // 값으로 바꿀 수 없는 항목은 보내지 않는다
                }
            }
        }
        HttpRequestHelper.sendRequest(context, OPPropertyManager.getDeviceBizRequestUrl(),
                "1006", request.toString(), handler);
    }

    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
