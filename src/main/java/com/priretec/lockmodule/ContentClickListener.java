package com.priretec.lockmodule;

import android.view.View;

/**
 * 화면 터치 시 입력 대기 타이머를 다시 시작한다.
 */
class ContentClickListener implements View.OnClickListener {
    final PatternDialog dialog;

    ContentClickListener(PatternDialog patternDialog) {
        dialog = patternDialog;
    }

    @Override
    public void onClick(View view) {
        // Any tap on the content restarts the idle timer, so the timeout counts from the last
        // touch.
        this.dialog.patternView.setTimer();
    }
}
