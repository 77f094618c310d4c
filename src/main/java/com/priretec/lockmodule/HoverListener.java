/*
 * Hover listener that stops the dialog's text-to-speech when a hover enters the view and tts
 * exists; it returns false, so the hover event is not consumed.
 */
package com.priretec.lockmodule;

import android.view.MotionEvent;
import android.view.View;

/**
 * 닫기 버튼에 손이 닿으면 읽던 음성을 멈춘다.
 */
class HoverListener implements View.OnHoverListener {
    final PatternDialog dialog;

    HoverListener(PatternDialog patternDialog) {
        dialog = patternDialog;
    }

    @Override
    public boolean onHover(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER && this.dialog.tts != null) {
            this.dialog.tts.stop();
        }
        return false;
    }
}
