/*
 * Runnable that empties the PatternDialog's error text view when it runs.
 */
package com.priretec.lockmodule;

/**
 * 표시된 오류 문구를 지운다.
 */
class ClearErrorTask implements Runnable {
    final PatternDialog dialog;

    ClearErrorTask(PatternDialog patternDialog) {
        dialog = patternDialog;
    }

    @Override
    public void run() {
        this.dialog.errorView.setText("");
    }
}
