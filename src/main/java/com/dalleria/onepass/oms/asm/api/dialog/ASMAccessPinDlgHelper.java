/*
 * Drives a PIN screen in two passes. A first call with an empty result bundle starts
 * OnePassPinActivity in enroll mode (1) or verify mode (2), giving it the request bundle and the
 * processor activity's ResultReceiver. The returning result reaches the same method again and is
 * converted and posted to a fixed stage. On success the key derived from the PIN serves as both UV
 * token and wrap key, and enrollment also stores the screen's wrapped key in WrapKeyProvider under
 * the key ID. Enrollment state and reset also go through WrapKeyProvider.
 */
package com.dalleria.onepass.oms.asm.api.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.auth.pin.OnePassPinActivity;
import com.dalleria.auth.pin.WrapKeyProvider;
import com.dalleria.onepass.oms.asm.AsmConstants;
import com.dalleria.onepass.oms.asm.api.ASMProcessorActivity;
import com.dalleria.onepass.oms.asm.api.ASMRegProc;
import com.dalleria.onepass.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.dalleria.onepass.oms.asm.command.DeregisterIn;
import com.dalleria.onepass.oms.asm.model.ASMDbHelper;
import com.dalleria.onepass.oms.auth.storage.AuthDbHelper;
import com.dalleria.onepass.oms.auth.utility.crypto.KeyAliasDecoder;

/*
 * PIN 인증장치의 Helper: OnePassPinActivity 로 PIN 을 등록(확인 입력 포함, 모드 1)하거나 확인(모드 2)한다.
 * 화면에는 요청 정보(callbackop: aaid, wrap_key, transaction_id ...)와 ASMProcessorActivity 의 ResultReceiver 를 준다.
 * 화면의 결과는 ASMProcessorActivity 를 거쳐 같은 단계로 돌아와 이 Helper 를 다시 부르고,
 * Helper 는 PIN 에서 얻은 키를 wrap key 와 UV 토큰으로 다음 단계에 넘긴다. 등록한 확인 값은 WrapKeyProvider 에 둔다.
 */
public class ASMAccessPinDlgHelper extends ASMAccessDlgHelper {

    static final int MODE_ENROLL = 1;
    static final int MODE_VERIFY = 2;

    // 화면의 결과 코드
    static final int RESULT_SUCCESS = 0;
    static final int RESULT_CANCEL = 1;
    /**
     * A locked PIN maps to a failed verification.
     */
    static final int RESULT_LOCKED = 5;
    /**
     * A server error from the screen maps to the network-error flag.
     */
    static final int RESULT_SERVER_ERROR = 6;

    // 화면(OnePassPinActivity.onSuccess / sendResult)이 결과를 담는 이름: 숨긴 이름
    static final String RESULT_CODE_NAME = "";
    static final String DERIVED_KEY_NAME = KeyAliasDecoder.decode("");
    static final String WRAPPED_KEY_NAME = DeregisterIn.decode("");

    public ASMAccessPinDlgHelper(ASMProcessorActivity activity, ASMDbHelper asmDbHelper,
                                 AuthDbHelper authDbHelper, Handler asmProc) {
        super(activity, asmDbHelper, authDbHelper, asmProc);
    }

    @Override
    public boolean isEnrollment(Bundle params) {
        // params must not be null; enrollment means WrapKeyProvider holds a key for the AAID
        // string in params.
        return new WrapKeyProvider(m_context).getKey(params.getString(AsmConstants.AAID_KEY)) != null;
    }

    @Override
    public boolean isEvaluate(Bundle params) {
        return true;
    }

    @Override
    public boolean resetEnrollment(String aaid, boolean unregisterTa, Bundle detailedRegistrationInfo) {
        // Removes only the stored key for aaid; the other arguments are not read.
        new WrapKeyProvider(m_context).removeKey(aaid);
        return true;
    }

    @Override
    public void openSetupDialog(byte[] keyId, Bundle additionalInfo, Bundle callbackop) {
        pin(MODE_ENROLL, keyId, additionalInfo, callbackop, ASMRegProc.Stage03_EnrollmentUVTokenWrapKey);
    }

    @Override
    public void openRegisterInputDialog(byte[] keyId, Bundle additionalInfo, Bundle callbackop) {
        pin(MODE_VERIFY, keyId, additionalInfo, callbackop, ASMRegProc.Stage05_VerificationUVTokenWrapKey);
    }

    @Override
    public void openAuthenticateInputDialog(byte[] keyId, Bundle additionalInfo, Bundle callbackop) {
        pin(MODE_VERIFY, keyId, additionalInfo, callbackop, ASMAuthenticateHandler.Stage04_CheckUserVerification);
    }

    /**
     * Every caller passes keyId as the parameter named aaid, and on enrollment it is used as the
     * storage name.
     */
    private void pin(int mode, byte[] aaid, Bundle screenResult, Bundle request, int nextStage) {
        // A null or empty bundle means no screen result yet, so the screen is started and the flow
        // waits for its answer.
        if (screenResult == null || screenResult.isEmpty()) {
            Intent intent = new Intent(m_context, OnePassPinActivity.class);
            intent.putExtra(OnePassPinActivity.requestExtra, mode);
            intent.putExtra(OnePassPinActivity.extraPayload, request);
            intent.putExtra(OnePassPinActivity.extraName, m_activity.getResultReceiver());
            if (!(m_context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            m_context.startActivity(intent);
            return;
        }

        Bundle result = new Bundle();
        // A missing result code reads as -1 and, like any unknown code, lands in the cancel
        // branch.
        switch (screenResult.getInt(RESULT_CODE_NAME, -1)) {
            case RESULT_SUCCESS:
                byte[] derivedKey = screenResult.getByteArray(DERIVED_KEY_NAME);
                // Without a derived key the wrap-failure flag is sent and nothing is stored, even
                // in enroll mode.
                if (derivedKey == null) {
                    result.putBoolean(AsmConstants.WRAP_FAIL, true);
                    break;
                }
                if (mode == MODE_ENROLL) {
                    // Only enrollment stores the wrapped key; new String decodes the key ID bytes
                    // with the platform default charset.
                    new WrapKeyProvider(m_context).putKey(new String(aaid), screenResult.getByteArray(WRAPPED_KEY_NAME));
                }
                result.putByteArray(AsmConstants.UV_TOKEN_KEY, derivedKey);
                // The same derived key is sent under both the UV-token name and the wrap-key name.
                result.putByteArray(ASMAccessOSFingerDlgHelper.WRAP_KEY_NAME, derivedKey);
                break;
            case RESULT_LOCKED:
                result.putBoolean(AsmConstants.VERIFY_FAIL, true);
                break;
            case RESULT_SERVER_ERROR:
                result.putBoolean(AsmConstants.NETWORK_ERROR, true);
                break;
            case RESULT_CANCEL:
            default:
                result.putBoolean(AsmConstants.USER_CANCEL, true);
                break;
        }
        Message msg = m_handler.obtainMessage(nextStage);
        msg.setData(result);
        m_handler.sendMessage(msg);
    }
}
