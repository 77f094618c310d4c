package com.quarira.transkey;

import android.content.Context;
import android.view.View;

/**
 * Makes the keypads of a keypad layout.
 */
public class KeypadFactory {

	// keypad types 5 to 9, one slot each
	private static final int TYPE_COUNT = 5;

	/**
	 * Empty slots for the keypads of types 5 to 9 (index: type - 5), made when first shown.
	 */
	public static KeypadBase[] createAll(int keypadLayout) {
		// The slots are null until a keypad is made.
		return new KeypadBase[TYPE_COUNT];
	}

	/**
	 * The keypad of the type data.keypadMode.
	 */
	public static KeypadBase create(int keypadLayout, Context context, TransKeyViewData data, boolean bRandom,
			StringBuffer hashedData) {
		// The keypad's type is data.keypadMode, which the KeypadBase constructor reads.
		return new KeypadView(context, data, bRandom, hashedData);
	}

	/**
	 * Has the accessibility service read the text out.
	 */
	public static void announce(View view, String text) {
		// Nothing is read out while no accessibility service is on.
		view.announceForAccessibility(text);
	}
}
