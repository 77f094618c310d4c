/*
 * Sets the owning dialog's text-to-speech engine to the device's default locale once the engine
 * reports successful initialization; any other status is only logged with its code.
 */
package com.priretec.lockmodule;

import android.speech.tts.TextToSpeech;

import com.dalleria.onepass.common.logger.OnePassLogger;

import java.util.Locale;

/**
 * TTS 초기화 결과
 */
class TtsInitListener implements TextToSpeech.OnInitListener {
    final PatternDialog dialog;

    TtsInitListener(PatternDialog patternDialog) {
        dialog = patternDialog;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            this.dialog.tts.setLanguage(Locale.getDefault());
        } else {
            OnePassLogger.w("PatternDialog", "onInit", "TTS init failed: " + status);
        }
    }
}
