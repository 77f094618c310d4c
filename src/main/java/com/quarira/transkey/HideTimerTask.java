package com.quarira.transkey;

/**
 * Turns the last character shown in the input into an asterisk, once its time is up.
 */
class HideTimerTask implements Runnable {

	final TransKeyView view; // caching the outer class reference

	/**
	 * The view is held for as long as the task waits in a queue.
	 */
	HideTimerTask(TransKeyView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.ReplaceLastCharToAsterisk();
	}
}
