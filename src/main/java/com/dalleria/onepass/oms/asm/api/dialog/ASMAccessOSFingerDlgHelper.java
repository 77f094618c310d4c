/*
 * Runs OS fingerprint verification for registration and authentication in two passes through the
 * same method. On the first call, with no result code in the bundle, verify starts the system
 * prompt screen (BiometricPromptMainAcitivity from Android 9, FingerMainActivityKeyChainSign
 * below) and hands it the processor activity's ResultReceiver; nothing is sent to the flow yet.
 * When the screen's result comes back through the flow to the same method, verify converts the
 * code and posts it to that method's fixed next stage. Enrollment and hardware checks ask
 * FingerprintManager, and reset deletes the key in FingerprintKeyStore.
 */
package com.dalleria.onepass.oms.asm.api.dialog;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.oms.BuildConfig;
import com.dalleria.onepass.oms.asm.AsmConstants;
import com.dalleria.onepass.oms.asm.api.ASMProcessorActivity;
import com.dalleria.onepass.oms.asm.api.ASMRegProc;
import com.dalleria.onepass.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.dalleria.onepass.oms.asm.model.ASMDbHelper;
import com.dalleria.onepass.oms.auth.biometric.BiometricPromptMainAcitivity;
import com.dalleria.onepass.oms.auth.biometric.FingerprintKeyStore;
import com.dalleria.onepass.oms.auth.biometric.fingerprint.FingerMainActivityKeyChainSign;
import com.dalleria.onepass.oms.auth.storage.AuthDbHelper;

import java.security.SecureRandom;

/*
 * OS 지문 인증장치의 Helper.
 * 처음 부르면 지문 확인 화면(Android 9 이상 BiometricPromptMainAcitivity, 그 아래 FingerMainActivityKeyChainSign)을 띄운다.
 * 화면의 결과는 ASMProcessorActivity 를 거쳐 같은 단계로 돌아와 다시 이 Helper 를 부르고("resultCode"),
 * Helper 는 UV 토큰과 지문 키(FingerprintKeyStore)를 다음 단계로 넘긴다.
 */
public class ASMAccessOSFingerDlgHelper extends ASMAccessDlgHelper {

    // 단계들이 wrap key 를 읽는 이름 (ASMRegisterHandler / ASMAuthenticateHandler 에서 숨김)
    static final String WRAP_KEY_NAME = BuildConfig.decodeString("");

    public ASMAccessOSFingerDlgHelper(ASMProcessorActivity activity, ASMDbHelper asmDbHelper,
                                      AuthDbHelper authDbHelper, Handler asmProc) {
        super(activity, asmDbHelper, authDbHelper, asmProc);
    }

    @SuppressWarnings("deprecation")
    private FingerprintManager fingerprintManager() {
        // Returns null when no context is set, which makes both isEnrollment and isEvaluate report
        // false.
        return m_context == null ? null : m_context.getSystemService(FingerprintManager.class);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean isEnrollment(Bundle params) {
        FingerprintManager manager = fingerprintManager();
        // True only when the platform service exists and at least one fingerprint is enrolled on
        // the device.
        return manager != null && manager.hasEnrolledFingerprints();
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean isEvaluate(Bundle params) {
        FingerprintManager manager = fingerprintManager();
        // Reports hardware presence only; enrolled fingers are checked separately by isEnrollment.
        return manager != null && manager.isHardwareDetected();
    }

    @Override
    public boolean resetEnrollment(String aaid, boolean unregisterTa, Bundle detailedRegistrationInfo) {
        // Only the stored fingerprint key is deleted; the arguments are not read and the result is
        // always true.
        FingerprintKeyStore.getInstance().deleteKey();
        return true;
    }

    @Override
    public void openSetupDialog(byte[] keyId, Bundle additionalInfo, Bundle callbackop) {
        verify(additionalInfo, ASMRegProc.Stage03_EnrollmentUVTokenWrapKey);
    }

    @Override
    public void openRegisterInputDialog(byte[] keyId, Bundle additionalInfo, Bundle callbackop) {
        verify(additionalInfo, ASMRegProc.Stage05_VerificationUVTokenWrapKey);
    }

    @Override
    public void openAuthenticateInputDialog(byte[] keyId, Bundle additionalInfo, Bundle callbackop) {
        verify(additionalInfo, ASMAuthenticateHandler.Stage04_CheckUserVerification);
    }

    private void verify(Bundle screenResult, int nextStage) {
        // The presence of the result-code key is what tells a returning screen result from a first
        // call; a null bundle, or one without that key, opens the screen.
        if (screenResult == null || !screenResult.containsKey(BiometricPromptMainAcitivity.RESULT_CODE)) {
            Class<?> screen = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? BiometricPromptMainAcitivity.class : FingerMainActivityKeyChainSign.class;
            Intent intent = new Intent(m_context, screen);
            intent.putExtra(BiometricPromptMainAcitivity.EXTRA_RECEIVER, m_activity.getResultReceiver());
            if (!(m_context instanceof Activity)) {
                // Starting an activity from a context that is not an Activity requires a new task,
                // otherwise the platform refuses the start.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            m_context.startActivity(intent);
            // Returns without messaging the flow; the stage moves on only once the screen's result
            // arrives.
            return;
        }
        Message msg = m_handler.obtainMessage(nextStage);
        msg.setData(toStageResult(screenResult.getInt(BiometricPromptMainAcitivity.RESULT_CODE)));
        m_handler.sendMessage(msg);
    }

    // 화면의 결과 코드를 단계가 읽는 값으로 바꾼다
    private static Bundle toStageResult(int resultCode) {
        Bundle result = new Bundle();
        switch (resultCode) {
            case BiometricPromptMainAcitivity.RESULT_SUCCESS:
                // On success the wrap key comes from FingerprintKeyStore; if it has none, the
                // wrap-failure flag is set and no token is sent.
                byte[] wrapKey = FingerprintKeyStore.getInstance().getKey();
                if (wrapKey == null) {
                    result.putBoolean(AsmConstants.WRAP_FAIL, true);
                    break;
                }
                // A fresh random 32-byte UV token is generated for each successful result.
                byte[] uvToken = new byte[32];
                new SecureRandom().nextBytes(uvToken);
                result.putByteArray(AsmConstants.UV_TOKEN_KEY, uvToken);
                result.putByteArray(WRAP_KEY_NAME, wrapKey);
                break;
            case BiometricPromptMainAcitivity.RESULT_CANCEL:
                result.putBoolean(AsmConstants.USER_CANCEL, true);
                break;
            case BiometricPromptMainAcitivity.RESULT_LOCKOUT:
                // Lockout counts as a failed verification rather than a cancel.
                result.putBoolean(AsmConstants.VERIFY_FAIL, true);
                break;
            default:
                // Any other code, including an unknown one, becomes an internal error with no
                // error code attached.
                result.putBoolean(AsmConstants.INTERNAL_ERROR, true);
                break;
        }
        return result;
    }
}
