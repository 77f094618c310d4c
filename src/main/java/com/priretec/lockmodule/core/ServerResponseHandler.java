/*
 * Turns an HttpRequestHelper result message into a relay for LockManager.messageHandler. When the
 * result flag is set and a body is present, the body's top-level JSON fields are copied as strings
 * into a new Bundle. The relay's what is the command id parsed from the response. It is sent even
 * when the request or the parsing failed, carrying an empty or partial bundle.
 */
package com.priretec.lockmodule.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.lockmodule.network.HttpRequestHelper;
import com.dalleria.onepass.common.logger.OnePassLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * HttpRequestThread의 응답을 요청 코드(what)와 응답 필드로 바꿔 PatternMessageHandler로 넘긴다.
 */
class ServerResponseHandler extends Handler {

    final LockManager lockManager;

    ServerResponseHandler(LockManager lockManager) {
        super();
        this.lockManager = lockManager;
    }

    @Override
    public void handleMessage(Message message) {
        Bundle response = message.getData();
        Bundle resultData = new Bundle();

        String body = response.getString(HttpRequestHelper.KEY_DATA);
        if (response.getBoolean(HttpRequestHelper.KEY_RESULT) && body != null) {
            try {
                JSONObject json = new JSONObject(body);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString gives each value in string form, so numbers and nested objects
                    // arrive as text.
                    resultData.putString(key, json.optString(key));
                }
            } catch (JSONException e) {
                OnePassLogger.e("ServerResponseHandler", "handleMessage", e.getMessage());
            }
        }

        Message relay = new Message();
        // The request command id is echoed back as the message code, for example 1001 for an auth
        // request.
        relay.what = Integer.parseInt(response.getString(HttpRequestHelper.KEY_COMMAND_ID));
        relay.setData(resultData);
        lockManager.messageHandler.sendMessage(relay);
    }
}
