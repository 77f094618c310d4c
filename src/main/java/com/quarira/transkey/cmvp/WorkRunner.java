package com.quarira.transkey.cmvp;

/**
 * The worker thread's body: runs the worker's job.
 */
class WorkRunner implements Runnable {

	final BackgroundWorker worker; // caching the outer class reference

	WorkRunner(BackgroundWorker worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		// Sends nothing itself; doWork must post to worker.handler for doHandleMsg to run.
		worker.doWork();
	}
}
