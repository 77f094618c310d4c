/*
 * Accessibility delegate that suppresses events. Child event requests are refused by returning
 * false, and the host's own sendAccessibilityEvent does nothing, so none of these events are
 * passed on.
 */
package com.priretec.lockmodule;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

/**
 * 닫히는 중인 화면의 접근성 이벤트를 막는다.
 */
class ContentAccessibilityDelegate extends View.AccessibilityDelegate {
    final PatternDialog dialog;

    ContentAccessibilityDelegate(PatternDialog patternDialog) {
        dialog = patternDialog;
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        return false;
    }

    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
    }
}
