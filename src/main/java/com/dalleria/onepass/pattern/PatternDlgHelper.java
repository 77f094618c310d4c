package com.dalleria.onepass.pattern;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.lockmodule.PatternDialog;
import com.priretec.lockmodule.core.LockManager;
import com.priretec.lockmodule.core.PatternResultListener;
import com.dalleria.onepass.pattern.m.PatternResultKeys;

/**
 * 패턴 다이얼로그(등록 4, 인증 5, 변경 7)를 열고 결과를 호출한 쪽 Handler로 보낸다.
 * <p>
 * 결과 Message: what = requestType, arg1 = 처리 코드,
 * data = {@link PatternResultKeys#resultCodeKey} (int: 0 성공, 1 취소, 253 시간 초과, 254 횟수 초과, 그 외 오류),
 * {@link PatternResultKeys#resultDataKey} (byte[]: 패턴 해시) 와 함께 전달된 Bundle 항목.
 * 서버 응답은 LockManager에서 같은 Handler로 보낸다.
 * </p>
 */
public class PatternDlgHelper implements PatternResultListener {

    private final Handler handler;
    private final int mode;
    /**
     * Set on each innerAsyncDlg call. One helper tracks only one request and dialog at a time.
     */
    private int requestType;
    private PatternDialog dialog;

    public PatternDlgHelper(Context context, Handler handler, int mode) {
        this.handler = handler;
        this.mode = mode;
    }

    /**
     * 생성 시 지정한 모드로 패턴 다이얼로그를 연다.
     * @param bundle 요청 정보 (transaction_id, aaid, device_id ...)
     * @param context 다이얼로그를 띄울 Context
     * @param requestType 결과 Message의 what
     */
    public void innerAsyncDlg(Bundle bundle, Context context, int requestType) {
        this.requestType = requestType;

        LockManager lockManager = LockManager.getInstance(context);
        // The listener and handler are registered before show, so the first result finds them.
        lockManager.setiAuthenPatternResult(this);
        lockManager.setCallbackHandler(handler);
        lockManager.setSendResult(true);

        dialog = new PatternDialog(context,
                android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen, mode, bundle);
        dialog.show();
    }

    /**
     * 패턴 변경 다이얼로그
     */
    public void innerAsyncChangeDlg(Bundle bundle, Context context, int requestType) {
        // Uses the mode given at construction, so this helper must have been made with the change
        // mode (7).
        innerAsyncDlg(bundle, context, requestType);
    }

    @Override
    public boolean patternResult(int nCmdCode, byte[] resultBuffer, short dwRtn, Bundle pObj) {
        // Copies the request bundle, so the result keys do not change the caller's Bundle. A null
        // bundle starts empty.
        Bundle data = pObj != null ? new Bundle(pObj) : new Bundle();
        // The short is widened to int. For example, 254 means too many tries.
        data.putInt(PatternResultKeys.resultCodeKey, dwRtn);
        data.putByteArray(PatternResultKeys.resultDataKey, resultBuffer);

        Message message = handler.obtainMessage(requestType);
        message.arg1 = nCmdCode;
        message.setData(data);

        // Checks isShowing because the dialog may already have closed itself.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // False when the handler's looper is quitting and the message was not queued.
        return handler.sendMessage(message);
    }
}
