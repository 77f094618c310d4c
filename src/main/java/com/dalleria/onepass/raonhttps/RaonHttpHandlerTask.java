/*
 * Runs one POST through RaonHttpRequestTask.post on a separate thread. It turns the resulting
 * HttpResult into a Bundle posted to the caller's Handler, so the answer is handled on that
 * Handler's thread. Three outcomes are told apart: an IOException, a non-200 status, and a 200
 * answer.
 */
package com.dalleria.onepass.raonhttps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.onepass.client.constants.OnePassError;

import java.net.HttpURLConnection;

/**
 * Sends one request on its own thread and reports the answer to a Handler: the message's Bundle holds
 * RESULT (boolean), COMMAND_ID, and DATA and jsonWebToken on success, ERRORCODE and ERRORMSG on failure.
 */
class RaonHttpHandlerTask extends Thread {
	private final String requestUrl;
	private final String requestMessage;
	private final String commandId;
	private final Handler caller;

	RaonHttpHandlerTask(String requestUrl, String requestMessage, String commandId, Handler caller) {
		this.requestUrl = requestUrl;
		this.requestMessage = requestMessage;
		this.commandId = commandId;
		this.caller = caller;
	}

	@Override
	public void run() {
		// IOExceptions come back in result.error rather than being thrown, so the Bundle is still
		// built and sent on network failure.
		RaonHttpRequestTask.HttpResult result = RaonHttpRequestTask.post(requestUrl, requestMessage);
		Bundle bundle = new Bundle();
		bundle.putString(RaonHttpRequest.commandIdKey, commandId);
		if (result.error != null) {
			bundle.putBoolean(RaonHttpRequest.resultKey, false);
			bundle.putInt(RaonHttpRequest.errorCodeKey, OnePassError.HTTP_ERROR.getCode());
			bundle.putString(RaonHttpRequest.errorMsgKey, result.error.getMessage());
		} else if (result.statusCode != HttpURLConnection.HTTP_OK) {
			bundle.putBoolean(RaonHttpRequest.resultKey, false);
			bundle.putInt(RaonHttpRequest.errorCodeKey, result.statusCode);
			bundle.putString(RaonHttpRequest.errorMsgKey, result.statusMessage);
		} else {
			bundle.putBoolean(RaonHttpRequest.resultKey, true);
			bundle.putString(RaonHttpRequest.dataKey, result.body);
			bundle.putString(RaonHttpRequest.jsonWebTokenKey, result.jsonWebToken);
		}
		// obtainMessage leaves what at 0, so receivers tell results apart by COMMAND_ID in the
		// data.
		Message msg = caller.obtainMessage();
		msg.setData(bundle);
		caller.sendMessage(msg);
	}
}
