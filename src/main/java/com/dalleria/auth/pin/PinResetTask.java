/*
 * Runnable that, when run, calls OnePassPinActivity.resetPinState for the captured activity with a
 * null second argument.
 */
package com.dalleria.auth.pin;

class PinResetTask implements Runnable
{
  final OnePassPinActivity activity;
  
  PinResetTask(OnePassPinActivity activity)
  {
	this.activity = activity;
  }
  
  @Override
  public void run()
  {
	OnePassPinActivity.resetPinState(this.activity, null);
  }
}
