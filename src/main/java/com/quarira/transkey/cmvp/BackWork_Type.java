package com.quarira.transkey.cmvp;

/**
 * A job for a CMVPWork: doWork runs on a worker thread, updateGUI on the main thread after it.
 */
public interface BackWork_Type {

	/**
	 * Runs off the main thread, so it must not touch views.
	 */
	void doWork();

	void updateGUI();
}
