/*
 * Dismiss listener that holds a Bundle; when the dialog it is attached to closes, it calls
 * lockAndDismiss on the pattern dialog with that Bundle.
 */
package com.priretec.lockmodule;

import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 오류 횟수 초과 알림이 닫히면 패턴 화면을 닫는다.
 */
class DismissListener implements DialogInterface.OnDismissListener {
    final PatternDialog dialog;
    final Bundle bundle;

    DismissListener(PatternDialog patternDialog, Bundle bundle) {
        this.dialog = patternDialog;
        this.bundle = bundle;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.dialog.lockAndDismiss(bundle);
    }
}
