package com.quarira.transkey;

/**
 * Settings shared by the keypad classes.
 */
public class Global {
	// true: the keypad writes its debug log (DebugLog, CMVP_Wrapper.printHex)
	public static boolean debug = false;
}
