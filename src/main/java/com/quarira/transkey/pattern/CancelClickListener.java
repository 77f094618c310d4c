/*
 * Forwards a click on the cancel button to the activity, which then cancels through its callback
 * or finishes.
 */
package com.quarira.transkey.pattern;

import android.view.View;

class CancelClickListener implements View.OnClickListener{

	final TransKeyPatternActivity activity; // caching the outer class reference

	CancelClickListener(TransKeyPatternActivity m)
	{
		super();
		this.activity = m;
	}

	@Override
	public void onClick(View v)
	{
		this.activity.cancelAndFinish();
	}

}
