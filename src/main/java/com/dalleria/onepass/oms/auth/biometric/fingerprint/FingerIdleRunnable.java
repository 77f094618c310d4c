/*
 * Runnable that reports a timeout, when run, by calling onTimeout on the callback held by the
 * FingerAuthSession it was built with.
 */
package com.dalleria.onepass.oms.auth.biometric.fingerprint;

class FingerIdleRunnable implements Runnable
{

    final FingerAuthSession owner;

    FingerIdleRunnable(FingerAuthSession session)
    {
        owner = session;
    }

    @Override
    public void run()
    {
        owner.callback.onTimeout();
    }
}
