package com.dalleria.touchen.onepass.sdk;

import android.os.Handler;
import android.os.Message;

/**
 * Receives the server's answer to OnePassManager.sendDeviceInfoUpdateStatic and hands it on to the
 * handler given there (Message.what = the run mode of the update).
 */
class DefaultResultHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The target and the mode are read when the answer arrives. If no handler is set, the
		// answer is dropped.
		Handler target = OnePassManager.sharedHandler;
		if (target == null) {
			return;
		}
		Message resultMsg = target.obtainMessage(OnePassManager.requestMode);
		resultMsg.setData(msg.getData());
		target.sendMessage(resultMsg);
	}
}
