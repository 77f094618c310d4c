package com.quarira.transkey;

/**
 * Told of each change of the input while it is typed.
 */
public interface ITransKeyActionListenerEx {

	/**
	 * Only the kind of change is passed on, never the character typed.
	 */
	int INPUT_KEY = 0;
	int INPUT_DELETE = 1;
	int INPUT_CLEAR_ALL = 2;

	// INPUT_KEY: a character was added; INPUT_DELETE: the last one removed; INPUT_CLEAR_ALL: all removed
	void input(int action);
}
