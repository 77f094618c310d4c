package com.priretec.lockmodule.view;

import android.view.View;

class ResetClickListener implements View.OnClickListener
{
	final PatternAuthView view;

	ResetClickListener( PatternAuthView paramPatternAuoutView)
	{
		this.view = paramPatternAuoutView;
	}

	@Override
	public void onClick(View paramView)
	{
	  this.view.setTimer();
	}
}
