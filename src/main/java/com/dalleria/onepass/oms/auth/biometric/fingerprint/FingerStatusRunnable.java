/*
 * Runnable that holds one status code and its session, and reports that code when it is run.
 */
package com.dalleria.onepass.oms.auth.biometric.fingerprint;

class FingerStatusRunnable implements Runnable
{

    final int code;
    final FingerAuthSession owner;

    FingerStatusRunnable( final FingerAuthSession session, final int status )
    {
        owner = session;
        code = status;
    }

    // Dispatches the status code to the session's callback
    @Override
    public void run()
    {
        // Ended counts as cancel only when remainingRetries is zero or below; ended with retries
        // left, or any code other than locked, falls through to onFail.
        if ( code == FingerAuthSession.STATUS_ENDED && owner.remainingRetries <= 0 )
        {
            owner.callback.onCancel();
        }
        else if ( code == FingerAuthSession.STATUS_LOCKED )
        {
            owner.callback.onLockout();
        } else {
            owner.callback.onFail();
        }
    }
}
