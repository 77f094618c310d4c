/*
 * Click handler that calls setTimer on its PatternAuthView on every click.
 */
package com.priretec.lockmodule.view;

import android.view.View;

class ResetClickListener implements View.OnClickListener
{
	final PatternAuthView view;

	ResetClickListener( PatternAuthView view)
	{
		this.view = view;
	}

	@Override
	public void onClick(View v)
	{
	  this.view.setTimer();
	}
}
