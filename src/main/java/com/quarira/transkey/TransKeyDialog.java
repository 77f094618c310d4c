package com.quarira.transkey;

/**
 * Options of the dialog keypad (KeypadViewDialog).
 */
public class TransKeyDialog {

	// characters the special keypad shows as blank keys
	public static String blockedChars = "";
}
