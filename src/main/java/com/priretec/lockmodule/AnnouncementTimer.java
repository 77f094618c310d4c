/*
 * Posts an AccessibilityAnnouncer for the dialog once, delayMillis after start, on the Handler of
 * the thread that created the timer; millisInFuture is not kept.
 */
package com.priretec.lockmodule;

import android.os.Handler;

/**
 * 다이얼로그 안내 문구를 접근성 이벤트로 알리는 타이머
 */
class AnnouncementTimer {
    final PatternDialog dialog;
    final long delayMillis;
    final Handler handler = new Handler();

    AnnouncementTimer(PatternDialog dialog, long millisInFuture, long delayMillis) {
        this.dialog = dialog;
        this.delayMillis = delayMillis;
    }

    void start() {
        handler.postDelayed(new AccessibilityAnnouncer(this), delayMillis);
    }
}
