/*
 * Supplies user verification with no user step: each open call generates a fresh random 32-byte UV
 * token and posts it straight to the registration or authentication stage, with no wrap key.
 * Enrollment and evaluation are always reported as present, and reset does nothing but report
 * success.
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
import com.dalleria.onepass.oms.auth.storage.AuthDbHelper;

import java.security.SecureRandom;

/*
 * 사용자 확인이 없는(silent) 인증장치의 Helper: 화면 없이 바로 다음 단계로 UV 토큰을 넘긴다.
 */
public class ASMAccessSilentDlgHelper extends ASMAccessDlgHelper {

    public ASMAccessSilentDlgHelper(ASMProcessorActivity activity, ASMDbHelper asmDbHelper,
                                    AuthDbHelper authDbHelper, Handler asmProc) {
        super(activity, asmDbHelper, authDbHelper, asmProc);
    }

    @Override
    public boolean isEnrollment(Bundle params) {
        // Reported as enrolled regardless of params.
        return true;
    }

    @Override
    public boolean isEvaluate(Bundle params) {
        return true;
    }

    @Override
    public boolean resetEnrollment(String aaid, boolean unregisterTa, Bundle detailedRegistrationInfo) {
        // Nothing is stored, so there is nothing to reset; success is returned.
        return true;
    }

    @Override
    public void openSetupDialog(byte[] keyId, Bundle additionalInfo, Bundle callbackop) {
        sendToken(ASMRegProc.Stage03_EnrollmentUVTokenWrapKey);
    }

    @Override
    public void openRegisterInputDialog(byte[] keyId, Bundle additionalInfo, Bundle callbackop) {
        sendToken(ASMRegProc.Stage05_VerificationUVTokenWrapKey);
    }

    @Override
    public void openAuthenticateInputDialog(byte[] keyId, Bundle additionalInfo, Bundle callbackop) {
        sendToken(ASMAuthenticateHandler.Stage04_CheckUserVerification);
    }

    private void sendToken(int nextStage) {
        // A new token is generated on each call; only the token is sent, so the stages get no
        // wrap-key entry from this helper.
        byte[] uvToken = new byte[32];
        new SecureRandom().nextBytes(uvToken);
        Bundle result = new Bundle();
        result.putByteArray(AsmConstants.UV_TOKEN_KEY, uvToken);
        Message msg = m_handler.obtainMessage(nextStage);
        msg.setData(result);
        m_handler.sendMessage(msg);
    }
}
