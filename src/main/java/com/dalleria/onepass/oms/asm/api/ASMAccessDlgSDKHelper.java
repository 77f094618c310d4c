/*
 * Bridges the pattern-lock SDK into the staged registration and authentication flow. Each open
 * call builds a PatternDlgHelper with a new PatternResultHandler bound to one target stage. When
 * the pattern window answers with that stage as the message code, the handler turns the raw result
 * code into the flags and UV token the stages read, and posts them to the flow handler m_handler.
 * Enrollment state comes only from LockManager, and resetEnrollment only routes the flow, choosing
 * a stage from that state.
 */
package com.dalleria.onepass.oms.asm.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalleria.onepass.oms.asm.AsmConstants;
import com.dalleria.onepass.oms.asm.model.ASMDbHelper;
import com.dalleria.onepass.oms.auth.storage.AuthDbHelper;
import com.dalleria.onepass.pattern.PatternDlgHelper;
import com.dalleria.onepass.pattern.m.PatternResultKeys;
import com.priretec.lockmodule.core.LockManager;

/*
 * 외부 SDK(패턴 잠금) 인증장치의 Helper: PatternDlgHelper 로 패턴 창(PatternDialog)을 열고,
 * 결과(resultCode, resultData)를 단계가 읽는 값(uvtoken, usercancel ...)으로 바꿔 지정한 단계로 보낸다.
 */
public class ASMAccessDlgSDKHelper {

    // PatternDlgHelper 의 모드
    static final int PATTERN_REGISTER = 4;
    /**
     * Authentication mode, used both for the confirmation before registration and for
     * authentication, so those two windows differ only in the stage the result goes to.
     */
    static final int PATTERN_AUTH = 5;

    // 패턴 창의 결과 코드
    static final int PATTERN_SUCCESS = 0;
    static final int PATTERN_CANCEL = 1;
    /**
     * A time-out is mapped the same way as a cancel, to the user-cancel flag, not to a
     * verification failure.
     */
    static final int PATTERN_TIME_OVER = 253;
    /**
     * Too many wrong tries; this is the only code that also forwards the lock status string from
     * the window.
     */
    static final int PATTERN_TRY_COUNT_OVER = 254;

    private final Context m_context;
    private final ASMDbHelper m_asmDbHelper;
    private final AuthDbHelper m_authDbHelper;
    private final Handler m_handler;
    private final String m_aaid;
    private final ASMProcessorActivity m_activity;

    private ASMAccessDlgSDKHelper(Context context, ASMDbHelper asmDbHelper, AuthDbHelper authDbHelper,
                                  Handler asmProc, String aaid, ASMProcessorActivity activity) {
        m_context = context;
        m_asmDbHelper = asmDbHelper;
        m_authDbHelper = authDbHelper;
        m_handler = asmProc;
        m_aaid = aaid;
        m_activity = activity;
    }

    /**
     * Builds a new helper on every call and caches nothing, so each caller owns its instance.
     */
    public static ASMAccessDlgSDKHelper getInstance(Context context, ASMDbHelper asmDbHelper, AuthDbHelper authDbHelper,
                                                    Handler asmProc, String aaid, ASMProcessorActivity activity) {
        return new ASMAccessDlgSDKHelper(context, asmDbHelper, authDbHelper, asmProc, aaid, activity);
    }

    /** 패턴이 등록되어 있는지 */
    public boolean isEnrollment(Bundle addInfo) {
        // Goes only by the lock module's registration state; addInfo is not read.
        return LockManager.getInstance(m_context).isRegistered();
    }

    /**
     * 등록 중(ASMRegProc)이면 패턴이 있으면 확인 단계(Stage04), 없으면 등록 단계(Stage02)로 보낸다.
     * 인증 중이면 지금 단계(ResetEnrollment)로 돌아가 등록 없음으로 끝난다.
     */
    public void resetEnrollment(Bundle data, Bundle addInfo) {
        // Stays 0 unless the flow handler is the registration handler, so in any other flow the
        // message goes out with code 0.
        int stage = 0;
        if (m_handler instanceof ASMRegProc) {
            // With a pattern already set, registration skips setup and goes to verification;
            // otherwise it goes to enrollment.
            stage = isEnrollment(addInfo) ? ASMRegProc.Stage04_Verification : ASMRegProc.Stage02_Enrollment;
        }
        Message msg = m_handler.obtainMessage(stage);
        msg.setData(data);
        m_handler.sendMessage(msg);
    }

    /** 패턴 등록 창; 결과는 Stage03 로 */
    public void openSetupDlg(Bundle data, Bundle addInfo) {
        open(PATTERN_REGISTER, ASMRegProc.Stage03_EnrollmentUVTokenWrapKey, addInfo);
    }

    /** 등록 전 패턴 확인 창; 결과는 nextStage 로 */
    public void openRegDlg(Bundle data, int nextStage, Bundle addInfo) {
        open(PATTERN_AUTH, nextStage, addInfo);
    }

    /** 인증 창; 결과는 nextStage 로 */
    public void openAuthDlg(Bundle data, int nextStage, Bundle addInfo) {
        open(PATTERN_AUTH, nextStage, addInfo);
    }

    private void open(int mode, int nextStage, Bundle addInfo) {
        PatternDlgHelper helper = new PatternDlgHelper(m_context, new PatternResultHandler(nextStage), mode);
        // A null addInfo is replaced by an empty Bundle before the window opens; nextStage is
        // passed as the code the window answers with, which is what the result handler filters on.
        helper.innerAsyncDlg(addInfo != null ? addInfo : new Bundle(), m_context, nextStage);
    }

    /*
     * 패턴 창의 결과를 단계가 읽는 값으로 바꿔 보낸다 (서버 응답 등 다른 메시지는 넘기지 않는다).
     */
    private class PatternResultHandler extends Handler {
        final int nextStage;

        PatternResultHandler(int nextStage) {
            // Bound to the main looper, so results are converted on the UI thread whichever thread
            // opened the window.
            super(Looper.getMainLooper());
            this.nextStage = nextStage;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other code are dropped, so only the answer for this handler's
            // stage reaches the flow.
            if (msg.what != nextStage) {
                return;
            }
            Bundle data = msg.getData();
            Bundle result = new Bundle();
            // A missing result code reads as -1, which falls to the default branch.
            int code = data.getInt(PatternResultKeys.resultCodeKey, -1);
            switch (code) {
                case PATTERN_SUCCESS:
                    // On success the window's result data is passed on unchanged as the UV token.
                    result.putByteArray(AsmConstants.UV_TOKEN_KEY, data.getByteArray(PatternResultKeys.resultDataKey));
                    break;
                case PATTERN_CANCEL:
                case PATTERN_TIME_OVER:
                    result.putBoolean(AsmConstants.USER_CANCEL, true);
                    break;
                case PATTERN_TRY_COUNT_OVER:
                    result.putBoolean(AsmConstants.VERIFY_FAIL, true);
                    result.putString(AsmConstants.LOCK_STATUS_INFO_KEY, data.getString(PatternResultKeys.lockStatusKey));
                    break;
                default:
                    // Any other code sets the internal-error flag and forwards the code narrowed
                    // to a short; for example 7 gives error code 7, and a missing code gives -1.
                    result.putBoolean(AsmConstants.INTERNAL_ERROR, true);
                    result.putShort(AsmConstants.INTERNAL_ERROR_CODE_KEY, (short) code);
                    break;
            }
            // The converted bundle replaces the window's data entirely and goes to the flow
            // handler under the same stage code.
            Message stageMsg = m_handler.obtainMessage(nextStage);
            stageMsg.setData(result);
            m_handler.sendMessage(stageMsg);
        }
    }

    public static String e(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
