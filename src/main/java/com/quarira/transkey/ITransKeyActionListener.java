package com.quarira.transkey;

import android.content.Intent;

/**
 * Receives the keypad's result: the intent carries the cipher data ("mTK_cipherData", ...).
 */
public interface ITransKeyActionListener {

	/**
	 * TransKeyActivity returns data with RESULT_OK.
	 */
	void done(Intent data);

	/**
	 * TransKeyActivity returns data with RESULT_CANCELED.
	 */
	void cancel(Intent data);
}
