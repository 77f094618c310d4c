package com.dalleria.auth.pin;

class PinResetTask implements Runnable
{
  final OnePassPinActivity activity;
  
  PinResetTask(OnePassPinActivity paramOnePassPinActivity)
  {
	this.activity = paramOnePassPinActivity;
  }
  
  @Override
  public void run()
  {
	OnePassPinActivity.resetPinState(this.activity, null);
  }
}
