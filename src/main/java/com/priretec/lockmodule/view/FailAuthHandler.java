/*
 * Turns the server's reply to a failure-count report into a failed authentication result. The
 * reply's JSON fields are copied into a Bundle as strings, and the view's wrong count is taken
 * from the server. resultAuthentication is then called with false in every case.
 */
package com.priretec.lockmodule.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.lockmodule.network.HttpRequestHelper;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.pattern.m.PatternResultKeys;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 서버 인증 실패 횟수 전송(LocalFailCount) 응답 처리
 */
class FailAuthHandler extends Handler
{
	final PatternAuthView view;

	FailAuthHandler(PatternAuthView view)
	{
		super();
		this.view = view;
	}

	@Override
	public void handleMessage(Message message)
	{
		Bundle extra = new Bundle();
		String body = message.getData().getString(HttpRequestHelper.KEY_DATA);
		if (body != null) {
			try {
				JSONObject json = new JSONObject(body);
				Iterator<String> keys = json.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					extra.putString(key, json.optString(key));
				}
				// 서버의 실패 횟수 적용 (이번 실패는 resultAuthentication에서 더함)
				if (json.has(PatternResultKeys.localFailCountKey)) {
					// A server count of 3 sets nWrongCnt to 2 here.
					this.view.nWrongCnt = json.getInt(PatternResultKeys.localFailCountKey) - 1;
				}
			} catch (JSONException e) {
				// On a parse error, keys copied so far stay in extra and nWrongCnt keeps its old
				// value.
				OnePassLogger.e("PatternAuthView", "FailAuthHandler", e.getMessage());
			}
		}
		this.view.resultAuthentication(false, null, -1, null, extra);
	}
}
