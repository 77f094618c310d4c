/*
 * Callback interface with one method per outcome: failure, timeout, lockout and cancellation.
 */
package com.dalleria.onepass.oms.auth.biometric.fingerprint;

public interface FingerResultCallback
{
    public abstract void onFail();

    public abstract void onTimeout();

    public abstract void onLockout();

    public abstract void onCancel();
}
