/*
 * Runs one deferred action for PatternAuthView. The constructor records the delay, the action code
 * and a private copy of the pattern. start posts PatternTimerTask to a Handler after that delay,
 * and cancel removes the pending post. Text, state and extras are held in fields alongside them,
 * and clearPattern passes the copy to PatternUtils.clearChars.
 */
package com.priretec.lockmodule.view;

import android.os.Bundle;
import android.os.Handler;

import com.priretec.lockmodule.core.ErrorMessages;
import com.priretec.lockmodule.core.PatternFileStore;
import com.priretec.lockmodule.core.PatternUtils;
import com.dalleria.onepass.common.logger.OnePassLogger;

class PatternTimer
{
	final PatternAuthView view;

	int action = 0;

	long delayMillis;

	char[] pattern = null;

	String text = null;

	Bundle state = null;

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread. The timer must
	 * therefore be built on a Looper thread such as the UI thread, and the task then runs on that
	 * thread.
	 */
	Handler handler = new Handler();

	Bundle extras = null;

	Runnable task = new PatternTimerTask(this);

	PatternTimer(PatternAuthView view, long unusedMillis, long delayMillis, int action, char[] pattern)
	{
	     this.view = view;
		 OnePassLogger.d("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString(""));
		 OnePassLogger.i("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString("") + action);
		 this.delayMillis = delayMillis;
		 this.action = action;
		 if (pattern != null)
		 {
		   // The copy is taken before the caller's array goes to clearChars, so whatever that call
		   // does to the original leaves the timer's copy intact.
		   this.pattern = ((char[])pattern.clone());
		   PatternUtils.clearChars(pattern);
		}
		 OnePassLogger.d("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString(""));
	}

	private void setText(String text)
	{
	   OnePassLogger.d("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString(""));
	   this.text = text;
	   OnePassLogger.d("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString(""));
	}

	private void setState(Bundle state)
	{
	   OnePassLogger.d("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString(""));
	   this.state = state;
	   OnePassLogger.d("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString(""));
	}

	public void setExtras(Bundle extras)
	{
	  OnePassLogger.d("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString(""));
	  this.extras = extras;
	  OnePassLogger.d("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString(""));
	}

	final void clearPattern()
	{
	  OnePassLogger.d("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString(""));
	  PatternUtils.clearChars(this.pattern);
	  OnePassLogger.d("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString(""));
	}

	final void cancel()
	{
	   OnePassLogger.d("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString(""));
	   if (this.handler != null) {
	        // Removes only pending posts of this timer's task; a task that is already running is
	        // not stopped.
	        this.handler.removeCallbacks(this.task);
	   }
	   OnePassLogger.d("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString(""));
    }

	final void start()
	{
	   OnePassLogger.d("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString(""));
	   // Each call posts another run, so calling start twice runs the task twice unless cancel is
	   // called in between.
	   this.handler.postDelayed(this.task, this.delayMillis);
	   OnePassLogger.d("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString(""));
	}
}
