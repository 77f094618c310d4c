package com.dalleria.touchen.onepass.sdk;

import android.os.Handler;

/**
 * A request waiting for its result: the caller's handler and the request code given back as Message.what.
 */
class PendingRequest {
	final Handler handler;
	/**
	 * This is passed back unchanged as Message.what so the caller can tell its requests apart.
	 */
	final int requestCode;

	PendingRequest(Handler handler, int requestCode) {
		this.handler = handler;
		this.requestCode = requestCode;
	}
}
