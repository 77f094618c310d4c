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

	int attempts = 0;

	long delayMillis;

	char[] pattern = null;

	String text = null;

	Bundle state = null;

	Handler handler = new Handler();

	Bundle extras = null;

	Runnable task = new PatternTimerTask(this);

	PatternTimer(PatternAuthView paramPatternAuthView, long paramLong1, long paramLong2, int paramInt, char[] paramArrayOfChar)
	{
	     this.view = paramPatternAuthView;
		 OnePassLogger.d("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString(""));
		 OnePassLogger.i("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString("") + paramInt);
		 this.delayMillis = paramLong2;
		 this.attempts = paramInt;
		 if (paramArrayOfChar != null)
		 {
		   this.pattern = ((char[])paramArrayOfChar.clone());
		   PatternUtils.clearChars(paramArrayOfChar);
		}
		 OnePassLogger.d("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString(""));
	}

	private void setText(String paramString)
	{
	   OnePassLogger.d("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString(""));
	   this.text = paramString;
	   OnePassLogger.d("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString(""));
	}

	private void setState(Bundle paramBundle)
	{
	   OnePassLogger.d("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString(""));
	   this.state = paramBundle;
	   OnePassLogger.d("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString(""));
	}

	public void setExtras(Bundle paramBundle)
	{
	  OnePassLogger.d("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString(""));
	  this.extras = paramBundle;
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
	        this.handler.removeCallbacks(this.task);
	   }
	   OnePassLogger.d("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString(""));
    }

	final void start()
	{
	   OnePassLogger.d("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString(""));
	   this.handler.postDelayed(this.task, this.delayMillis);
	   OnePassLogger.d("PatternAuthView", ErrorMessages.decodeString(""), PatternFileStore.decodeString(""));
	}
}
