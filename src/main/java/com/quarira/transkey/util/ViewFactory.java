package com.quarira.transkey.util;

import android.content.Context;

import com.quarira.transkey.KeypadView;

/**
 * Says whether a keypad view may be made: 0 when it may, a negative error value while the keypad
 * state (KeypadView.checkState) is not valid.
 */
public class ViewFactory {

	public static final int ERROR_STATE = -1;

	/**
	 * @param context the screen that shows the view
	 * @param options the view options it was started with
	 */
	public ViewFactory(Context context, int options) {
	}

	public int createView(ViewType type) {
		// Any state but 2 refuses; the reason is logged only while Global.debug is set.
		if (KeypadView.getCheckState() != 2) {
			DebugLog.log(ViewFactory.class.getSimpleName(), type + " refused, keypad state " + KeypadView.getCheckState());
			return ERROR_STATE;
		}
		return 0;
	}
}
