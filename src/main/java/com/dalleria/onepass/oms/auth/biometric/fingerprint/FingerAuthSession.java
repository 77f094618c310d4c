/*
 * Wraps one FingerprintManager authentication attempt plus an idle timer, with every callback
 * delivered on the main-looper handler. start cancels any previous attempt and begins a new one.
 * Each wrong finger decrements remainingRetries; at zero the session posts STATUS_ENDED and
 * cancels itself. A lockout error posts STATUS_LOCKED; any other error posts STATUS_ENDED and
 * forces retries to zero. Success posts onSuccess.
 */
package com.dalleria.onepass.oms.auth.biometric.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

/**
 * FingerprintManager 로 지문을 한 번 확인하는 세션 (Android 6 ~ 8).
 * 틀린 지문은 남은 횟수(remainingRetries)를 줄이고, 결과는 FingerStatusRunnable / FingerIdleRunnable 로 callback 에 알린다.
 * 맞으면 onSuccess 를 부른다.
 */
@SuppressWarnings("deprecation")
public class FingerAuthSession extends FingerprintManager.AuthenticationCallback
{
    /** 세션이 끝남 (남은 횟수가 없으면 취소로 본다) */
    static final int STATUS_ENDED = 7;
    /** 센서가 잠김 */
    static final int STATUS_LOCKED = 10;
    /** 틀린 지문, 다시 시도 */
    static final int STATUS_RETRY = 0;

    /** 아무 입력이 없을 때 기다리는 시간 */
    static final long IDLE_MS = 30 * 1000L;

    final FingerStateCallback callback;
    /**
     * Read by the owning screen for its message. Decremented for each wrong finger and set to 0 by
     * non-lockout errors.
     */
    int remainingRetries;

    private final FingerprintManager fingerprintManager;
    private final Runnable onSuccess;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable idleRunnable = new FingerIdleRunnable(this);
    private CancellationSignal cancellationSignal;

    public FingerAuthSession(Context context, FingerStateCallback callback, Runnable onSuccess, int retries)
    {
        this.fingerprintManager = context.getSystemService(FingerprintManager.class);
        this.callback = callback;
        this.onSuccess = onSuccess;
        this.remainingRetries = retries;
    }

    public void start()
    {
        cancel();
        cancellationSignal = new CancellationSignal();
        // No CryptoObject is passed; the handler makes the system deliver callbacks on the main
        // thread.
        fingerprintManager.authenticate(null, cancellationSignal, 0, this, handler);
        // Removed by cancel, success and errors, so it fires only if none of those happens within
        // IDLE_MS.
        handler.postDelayed(idleRunnable, IDLE_MS);
    }

    public void cancel()
    {
        handler.removeCallbacks(idleRunnable);
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
    {
        handler.removeCallbacks(idleRunnable);
        // The system has already ended this attempt, so the signal is dropped rather than
        // cancelled.
        cancellationSignal = null;
        handler.post(onSuccess);
    }

    @Override
    public void onAuthenticationFailed()
    {
        remainingRetries--;
        // Example with 5 retries: the first four wrong fingers post STATUS_RETRY (remaining 4 down
        // to 1), and the fifth posts STATUS_ENDED and cancels.
        handler.post(new FingerStatusRunnable(this, remainingRetries <= 0 ? STATUS_ENDED : STATUS_RETRY));
        if (remainingRetries <= 0) {
            cancel();
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString)
    {
        handler.removeCallbacks(idleRunnable);
        cancellationSignal = null;
        // Lockouts are reported apart from other errors so the screen can give a lockout result.
        // Any other error ends the session as if no retries remained.
        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
            handler.post(new FingerStatusRunnable(this, STATUS_LOCKED));
        } else {
            remainingRetries = 0;
            handler.post(new FingerStatusRunnable(this, STATUS_ENDED));
        }
    }
}
