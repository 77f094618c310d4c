package com.quarira.transkey.cmvp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs doWork on a worker thread; the messages the work sends to handler come back on the main
 * thread to doHandleMsg, followed by updateGUI when the work was started with showGUI.
 */
public abstract class BackgroundWorker implements Handler.Callback {

	protected Context context;
	protected Handler handler;
	private boolean showGUI;

	public BackgroundWorker(Context c) {
		this.context = c;
		// Bound to the main looper, so messages reach handleMessage on the main thread whichever
		// thread built the worker.
		this.handler = new Handler(Looper.getMainLooper(), this);
	}

	public abstract void doWork();

	public abstract void doHandleMsg(Message msg);

	public abstract void updateGUI();

	/**
	 * Each call starts a new thread; showGUI is shared, so a later call changes it for an earlier
	 * work still running.
	 */
	public void StartWork(boolean showGUI) {
		this.showGUI = showGUI;
		new Thread(new WorkRunner(this)).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		doHandleMsg(msg);
		// updateGUI runs once per message, not once per work.
		if (showGUI) {
			updateGUI();
		}
		return true;
	}
}
