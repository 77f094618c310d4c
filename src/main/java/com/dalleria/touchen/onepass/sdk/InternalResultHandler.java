package com.dalleria.touchen.onepass.sdk;

import android.os.Handler;
import android.os.Message;

/**
 * Receives the server's answer to the device info update of an OnePassManager and hands it on to the
 * manager's result handler (Message.what = the run mode of the update).
 */
class InternalResultHandler extends Handler {
	private final OnePassManager manager;

	InternalResultHandler(OnePassManager manager) {
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// This is read at delivery time, so a manager whose handler was cleared drops the answer.
		// The mode is the static one shared by all managers.
		Handler target = manager.resultHandler;
		if (target == null) {
			return;
		}
		Message resultMsg = target.obtainMessage(OnePassManager.requestMode);
		resultMsg.setData(msg.getData());
		target.sendMessage(resultMsg);
	}
}
