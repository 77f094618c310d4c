package com.quarira.transkey;

import android.content.DialogInterface;

/**
 * Closes the message that the special keys are off and takes the magnifier off the keypad.
 */
class KeyPopupCloseListener implements DialogInterface.OnClickListener {

	final TransKeyView view; // caching the outer class reference

	KeyPopupCloseListener(TransKeyView view) {
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The magnifier comes off whichever button closed the dialog; which is not read.
		dialog.dismiss();
		view.TouchZoomUp();
	}
}
