/*
 * Verifies the fingerprint synchronously inside the vendor TEE, with no screen and no second pass:
 * each open call runs check and posts its result to a fixed stage at once. check reports an
 * internal error with code 239 both when no finger is enrolled and when TEE authentication fails.
 * On success, setup also attaches a random UV token and the TEE key, and the authentication path
 * always marks the result final.
 */
package com.dalleria.onepass.oms.asm.api.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.onepass.oms.asm.AsmConstants;
import com.dalleria.onepass.oms.asm.api.ASMProcessorActivity;
import com.dalleria.onepass.oms.asm.api.ASMRegProc;
import com.dalleria.onepass.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.dalleria.onepass.oms.asm.model.ASMDbHelper;
import com.dalleria.onepass.oms.auth.biometric.TeeFingerprintUtil;
import com.dalleria.onepass.oms.auth.storage.AuthDbHelper;

import java.security.SecureRandom;

/*
 * 제조사 TEE 지문 인증장치의 Helper: 지문은 TEE(TeeFingerprintUtil)가 확인하고 키도 TEE 에 있다.
 * 등록은 키를 쓴 뒤(Stage07) 확인 결과를 Stage08 로, 인증은 서명 전(Stage08) 확인 결과를 final_result 와 함께
 * Stage08 로 넘긴다. 등록된 지문이 없으면 확인하지 않고 239(등록 없음)로 거절한다.
 */
public class ASMAccessOSFingerTeeDlgHelper extends ASMAccessDlgHelper {

    // 등록된 사용자(지문)가 없음
    static final short NOT_ENROLLED = 239;

    public ASMAccessOSFingerTeeDlgHelper(ASMProcessorActivity activity, ASMDbHelper asmDbHelper,
                                         AuthDbHelper authDbHelper, Handler asmProc) {
        super(activity, asmDbHelper, authDbHelper, asmProc);
    }

    @Override
    public boolean isEnrollment(Bundle params) {
        return TeeFingerprintUtil.getInstance().hasEnrolledFinger();
    }

    @Override
    public boolean isEvaluate(Bundle params) {
        // Always reported as able to evaluate; no hardware check is made.
        return true;
    }

    @Override
    public boolean resetEnrollment(String aaid, boolean unregisterTa, Bundle detailedRegistrationInfo) {
        // Resets the TEE key; the arguments are not read.
        TeeFingerprintUtil.getInstance().resetKey();
        return true;
    }

    @Override
    public void openSetupDialog(byte[] keyId, Bundle additionalInfo, Bundle callbackop) {
        Bundle result = check();
        // Token and key are added only when check set no internal error; on failure the stage gets
        // just the error flag and code.
        if (!result.getBoolean(AsmConstants.INTERNAL_ERROR)) {
            byte[] uvToken = new byte[32];
            new SecureRandom().nextBytes(uvToken);
            result.putByteArray(AsmConstants.UV_TOKEN_KEY, uvToken);
            result.putByteArray(ASMAccessOSFingerDlgHelper.WRAP_KEY_NAME, TeeFingerprintUtil.getInstance().getKey());
        }
        send(ASMRegProc.Stage03_EnrollmentUVTokenWrapKey, result);
    }

    @Override
    public void openRegisterInputDialog(byte[] keyId, Bundle additionalInfo, Bundle callbackop) {
        // The check result goes to Stage08 as it is, with no UV token.
        send(ASMRegProc.Stage08_CheckRegisterCmdResp, check());
    }

    @Override
    public void openAuthenticateInputDialog(byte[] keyId, Bundle additionalInfo, Bundle callbackop) {
        Bundle result = check();
        // Marked final whether or not the check passed.
        result.putBoolean(AsmConstants.FINAL_RESULT_KEY, true);
        send(ASMAuthenticateHandler.Stage08_CallAuthSign, result);
    }

    // 지문 확인: 없으면 internalerror(239)
    private Bundle check() {
        Bundle result = new Bundle();
        TeeFingerprintUtil tee = TeeFingerprintUtil.getInstance();
        // Short-circuit: authenticate is not called when no finger is enrolled, and both cases
        // give the same 239 code.
        if (!tee.hasEnrolledFinger() || !tee.authenticate()) {
            result.putBoolean(AsmConstants.INTERNAL_ERROR, true);
            result.putShort(AsmConstants.INTERNAL_ERROR_CODE_KEY, NOT_ENROLLED);
        }
        return result;
    }

    private void send(int stage, Bundle result) {
        Message msg = m_handler.obtainMessage(stage);
        msg.setData(result);
        m_handler.sendMessage(msg);
    }
}
