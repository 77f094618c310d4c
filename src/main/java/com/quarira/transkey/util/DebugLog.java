/*
 * Debug, verbose and error logging to the platform log, silent unless Global.debug is set; log is
 * the same as debug.
 */
package com.quarira.transkey.util;

import android.util.Log;

import com.quarira.transkey.Global;

/**
 * The keypad's log: writes only while Global.debug is set.
 */
public class DebugLog {

	public static void log(String tag, String msg) {
		debug(tag, msg);
	}

	public static void debug(String tag, String msg) {
		if (Global.debug) {
			// String.valueOf turns a null message into the text "null", so a null message is still
			// logged.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void verbose(String tag, String msg) {
		if (Global.debug) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void error(String tag, String msg) {
		if (Global.debug) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
