package com.dalleria.oneaccessex.dialog;

import android.app.Dialog;
import android.content.Context;

import com.dalleria.oneaccessex.R;

/**
 * 작업이 끝날 때까지 화면을 가리는 로딩 다이얼로그. 사용자가 닫을 수 없고 DialogManager 가 닫는다.
 */
final class LoadingDailog extends Dialog {

    LoadingDailog(Context context) {
        super(context);
        setContentView(R.layout.dialog_loading);
        // Neither the back key nor a touch outside closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
