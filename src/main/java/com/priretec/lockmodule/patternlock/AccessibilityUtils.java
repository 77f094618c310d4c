package com.priretec.lockmodule.patternlock;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.priretec.lockmodule.api.PatternManager;

/**
 * Sends accessibility events.
 */
class AccessibilityUtils {

    private AccessibilityUtils() {
        // Static-only utility class.
    }

    /**
     * Announces the text on Marshmallow or higher, or sends an
     * {@link AccessibilityEvent#TYPE_NOTIFICATION_STATE_CHANGED} event on lower versions.
     * @param source The View firing the event.
     * @param text The text to announce for accessibility.
     */
    public static void announceText(View source, CharSequence text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            source.announceForAccessibility(text);
        } else {
            final Context context = source.getContext();
            final AccessibilityManager accessibilityManager =
                    (AccessibilityManager) context.getSystemService(
                            PatternManager.decodeString(""));
            if (!accessibilityManager.isEnabled()) {
                // If accessibility is disabled, exit early.
                return;
            }

            // Construct a basic event carrying the text.
            final AccessibilityEvent event =
                    AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
            event.setSource(source);
            event.setClassName(source.getClass().getName());
            event.setPackageName(context.getPackageName());
            event.setEnabled(source.isEnabled());
            event.getText().add(text);
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }
}
