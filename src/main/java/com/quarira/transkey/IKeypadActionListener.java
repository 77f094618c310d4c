package com.quarira.transkey;

/**
 * What a keypad view tells its owner.
 */
public interface IKeypadActionListener {

	// a key was pressed
	void onKey(KeyButton key);

	// a key is touched (null: the touch ended), for the magnifier over it
	void onDrawPopup(KeyButton key);
}
