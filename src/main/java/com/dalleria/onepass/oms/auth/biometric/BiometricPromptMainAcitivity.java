/*
 * Shows the system fingerprint prompt, reports a single outcome to the caller's ResultReceiver and
 * then closes. The success and error callbacks, the negative button and onDestroy all lead into
 * finishWithResult. Its resultSent flag lets only the first call send anything. The outcome is a
 * bundle holding resultCode, placed under the "data" key and sent with DIALOG_RESULT. toResultCode
 * folds system error codes into the four RESULT_* values.
 */
package com.dalleria.onepass.oms.auth.biometric;

import android.hardware.biometrics.BiometricPrompt;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ResultReceiver;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.api.ASMProcessorActivity;
import com.dalleria.onepass.oms.asm.api.ASMSuperProcessorActivity;

/**
 * OS 지문 확인 화면 (Android 9 이상, BiometricPrompt).
 * 확인이 끝나면 결과 {"resultCode": RESULT_*} 를 "data" 에 담아 호출한 쪽의 ResultReceiver 로 DIALOG_RESULT 와 함께 보낸다.
 * 지문 키(FingerprintKeyStore)는 확인 뒤 잠시 쓸 수 있으므로 CryptoObject 없이 확인한다.
 */
public class BiometricPromptMainAcitivity extends ASMSuperProcessorActivity
{
    private static final String CLASS_NAME = "BiometricPromptMainAcitivity";

    /** 결과를 받을 ResultReceiver (ASMProcessorActivity.getResultReceiver) */
    public static final String EXTRA_RECEIVER = "receiver";
    /**
     * Key of the RESULT_* value inside the inner bundle; RESULT_DATA is the key of that inner
     * bundle in the bundle actually sent.
     */
    public static final String RESULT_CODE = "resultCode";
    public static final String RESULT_DATA = "data";

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_LOCKOUT = 2;
    public static final int RESULT_ERROR = 3;

    private ResultReceiver resultReceiver;
    private CancellationSignal cancellationSignal;
    /**
     * Set by the first finishWithResult call. Later calls return without sending again, including
     * the one from onDestroy after finish().
     */
    private boolean resultSent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // May be null if the intent carries no receiver; the activity then still closes but
        // reports nothing.
        resultReceiver = getIntent().getParcelableExtra(EXTRA_RECEIVER);

        BiometricPrompt prompt = new BiometricPrompt.Builder(this)
                .setTitle("지문 인증")
                .setDescription("등록된 지문으로 인증해 주세요.")
                .setNegativeButton("취소", getMainExecutor(), new BiometricDialogClickListener(this))
                .build();
        // Kept in a field so finishWithResult can stop a prompt that is still running when the
        // outcome is a cancel.
        cancellationSignal = new CancellationSignal();
        // Callbacks arrive on the main executor. Wrong fingers are not handled here, so they leave
        // the prompt open; only success or an error ends it.
        prompt.authenticate(cancellationSignal, getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                finishWithResult(RESULT_SUCCESS, null);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                OnePassLogger.w(CLASS_NAME, "onAuthenticationError", errorCode + " " + errString);
                finishWithResult(toResultCode(errorCode), null);
            }
        });
    }

    /**
     * Folds system error codes into the three non-success results. For example,
     * BIOMETRIC_ERROR_TIMEOUT gives RESULT_CANCEL (1) and BIOMETRIC_ERROR_LOCKOUT_PERMANENT gives
     * RESULT_LOCKOUT (2). Any code not listed, such as a hardware error, gives RESULT_ERROR (3).
     */
    static int toResultCode(int errorCode)
    {
        switch (errorCode) {
            case BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED:
            case BiometricPrompt.BIOMETRIC_ERROR_CANCELED:
            case BiometricPrompt.BIOMETRIC_ERROR_TIMEOUT:
                return RESULT_CANCEL;
            case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT:
            case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT:
                return RESULT_LOCKOUT;
            default:
                return RESULT_ERROR;
        }
    }

    /**
     * 결과를 보내고 화면을 닫는다 (한 번만).
     * @param extras 결과에 더할 값, 없으면 null
     */
    void finishWithResult(int resultCode, Bundle extras)
    {
        if (resultSent) {
            return;
        }
        // Set before anything is sent or finished, so a re-entrant call from finish() or a late
        // cancel callback returns at the check above.
        resultSent = true;
        // Only a cancel outcome stops the prompt; on success or error the system has already ended
        // it.
        if (cancellationSignal != null && resultCode == RESULT_CANCEL) {
            cancellationSignal.cancel();
        }
        // When extras is given, resultCode is added to that same bundle, overwriting any value it
        // already had under that key.
        Bundle result = extras != null ? extras : new Bundle();
        result.putInt(RESULT_CODE, resultCode);
        Bundle wrapper = new Bundle();
        wrapper.putBundle(RESULT_DATA, result);
        if (resultReceiver != null) {
            resultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, wrapper);
        }
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // Covers the activity being destroyed before any callback arrives; the caller then
        // receives RESULT_CANCEL.
        if (!resultSent) {
            finishWithResult(RESULT_CANCEL, null);
        }
        super.onDestroy();
    }
}
