package com.quarira.transkey;

/**
 * Options of the popover keypad (KeypadViewPopover).
 */
public class TransKeyPopOver {

	// characters the special keypad shows as blank keys
	public static String blockedChars = "";
}
