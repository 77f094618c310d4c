/*
 * Fingerprint confirmation screen for the FingerprintManager path. onCreate shows the dialog and
 * starts a session at once; handleButtonClick restarts it. Session outcomes arrive through the
 * FingerStateCallback methods and onSuccess, and dialog dismissal arrives through onCancel. All of
 * them end in finishWithResult, which sends at most once using BiometricPromptMainAcitivity's keys
 * and codes.
 */
package com.dalleria.onepass.oms.auth.biometric.fingerprint;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.Button;

import com.dalleria.onepass.oms.asm.api.ASMProcessorActivity;
import com.dalleria.onepass.oms.asm.api.ASMSuperProcessorActivity;
import com.dalleria.onepass.oms.auth.biometric.BiometricPromptMainAcitivity;

/**
 * OS 지문 확인 화면 (Android 6 ~ 8, FingerprintManager): 지문이 맞으면 지문 키(FingerprintKeyStore)로 서명할 수 있다.
 * 결과는 BiometricPromptMainAcitivity 와 같은 형식으로 ResultReceiver 에 보낸다.
 */
public class FingerMainActivityKeyChainSign extends ASMSuperProcessorActivity implements FingerStateCallback
{
    /** 틀린 지문을 받아 주는 횟수 */
    private static final int RETRIES = 5;

    private ResultReceiver resultReceiver;
    private FingerAuthController controller;
    private FingerAuthSession session;
    private boolean resultSent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        resultReceiver = getIntent().getParcelableExtra(BiometricPromptMainAcitivity.EXTRA_RECEIVER);

        Button sign = new Button(this);
        sign.setText("지문으로 인증");
        sign.setOnClickListener(new KeyChainSignClickListener(this));
        setContentView(sign);

        // Whenever the dialog is dismissed while showing, the screen reports a cancel.
        controller = new FingerAuthController(this, this::onCancel);
        session = new FingerAuthSession(this, this, this::onSuccess, RETRIES);
        // Authentication starts immediately, without waiting for a button press.
        handleButtonClick();
    }

    /** 지문 확인을 (다시) 시작한다. */
    void handleButtonClick()
    {
        if (!controller.isShowing()) {
            controller.show();
        }
        // start cancels any running attempt first, so pressing again restarts the attempt, but the
        // remaining retry count is not reset.
        session.start();
    }

    void onSuccess()
    {
        finishWithResult(BiometricPromptMainAcitivity.RESULT_SUCCESS);
    }

    @Override
    public void onFail()
    {
        // The session has already decremented remainingRetries when this runs.
        controller.setStatus("지문이 일치하지 않습니다. (남은 횟수 " + session.remainingRetries + ")");
    }

    @Override
    public void onTimeout()
    {
        finishWithResult(BiometricPromptMainAcitivity.RESULT_CANCEL);
    }

    @Override
    public void onLockout()
    {
        finishWithResult(BiometricPromptMainAcitivity.RESULT_LOCKOUT);
    }

    @Override
    public void onCancel()
    {
        finishWithResult(BiometricPromptMainAcitivity.RESULT_CANCEL);
    }

    private void finishWithResult(int resultCode)
    {
        if (resultSent) {
            return;
        }
        // Set before controller.dismiss(), which calls onCancel back through onDismissed. That
        // nested call then returns at the check above instead of sending a second result.
        resultSent = true;
        // Stops the sensor and the idle timer so no late session callback follows the result.
        session.cancel();
        controller.dismiss();
        Bundle result = new Bundle();
        result.putInt(BiometricPromptMainAcitivity.RESULT_CODE, resultCode);
        Bundle wrapper = new Bundle();
        wrapper.putBundle(BiometricPromptMainAcitivity.RESULT_DATA, result);
        if (resultReceiver != null) {
            resultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, wrapper);
        }
        finish();
    }

    @Override
    protected void onDestroy()
    {
        if (!resultSent) {
            finishWithResult(BiometricPromptMainAcitivity.RESULT_CANCEL);
        }
        super.onDestroy();
    }
}
