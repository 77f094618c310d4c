/*
 * Timer task that dismisses the owning FingerAuthController when its java.util.Timer schedule
 * fires; it runs on the timer's own thread.
 */
package com.dalleria.onepass.oms.auth.biometric.fingerprint;

import java.util.TimerTask;

class FingerTimeoutTask extends TimerTask
{
    final FingerAuthController owner;

    FingerTimeoutTask( FingerAuthController controller)
    {
        owner = controller;
    }

    @Override
    public void run()
    {
        owner.dismiss();
    }
}
