/*
 * Adapts a BackWork_Type job to BackgroundWorker: doWork runs the job and then sends empty message
 * 0 to the inherited handler, and updateGUI forwards to the same job.
 */
package com.quarira.transkey.cmvp;

import android.content.Context;
import android.os.Message;

public class CMVPWork extends BackgroundWorker {
	BackWork_Type  work = null;
	public  Boolean done = false;
	@Override
	public void doWork() {
		done = false;
		// work must be set by the two-argument constructor or setWork first, or this throws
		// NullPointerException.
		work.doWork();
		handler.sendEmptyMessage(0);
	}
	
	@Override
	public void StartWork(boolean showGUI) 
	{
		super.StartWork(showGUI);
	};
	
	@Override
	public void doHandleMsg(Message msg)
	{
		int what = msg.what;
	}
	public CMVPWork(Context c) {
		super(c);
	}

	
	
	public void setWork( BackWork_Type w)
	{
		this.work = w;
	}
	
	public CMVPWork(Context c, BackWork_Type w) {
		super(c);
		this.work = w;
	}

	@Override
	public void updateGUI() {
		work.updateGUI();
	}
}
