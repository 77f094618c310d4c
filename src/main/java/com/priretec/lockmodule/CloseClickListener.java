/*
 * Close button handler: reports cancellation through the dialog's lock manager, then dismisses the
 * dialog.
 */
package com.priretec.lockmodule;

import android.view.View;

/**
 * 닫기 버튼: 취소를 알리고 닫는다.
 */
class CloseClickListener implements View.OnClickListener {
    final PatternDialog dialog;

    CloseClickListener(PatternDialog patternDialog) {
        dialog = patternDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.lockManager.sendCancel();
        this.dialog.dismiss();
    }
}
