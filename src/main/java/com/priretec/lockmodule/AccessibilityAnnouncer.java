/*
 * Announces the pattern dialog's description text to accessibility services. It runs as the task
 * of an AnnouncementTimer and reaches the dialog through it. It fills the dialog's shared
 * AccessibilityEvent as a TYPE_ANNOUNCEMENT carrying this class name and the app package, adds the
 * description unless the design hides content, and sends it.
 */
package com.priretec.lockmodule;

import android.view.accessibility.AccessibilityEvent;

import com.priretec.lockmodule.core.PatternProcessor;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.pattern.m.PatternResultKeys;

class AccessibilityAnnouncer implements Runnable {
    final AnnouncementTimer owner;


    AccessibilityAnnouncer(AnnouncementTimer timer) {
        owner = timer;
    }

    @Override
    public void run() {
        // Nothing is announced unless the accessibility service is on and touch exploration is
        // active, so run does nothing for other users.
        if (owner.dialog.manager.isEnabled() && owner.dialog.manager.isTouchExplorationEnabled()) {
            OnePassLogger.i(PatternProcessor.xorDecode(""), PatternResultKeys.xorDecodeString(""), PatternProcessor.xorDecode(""));
            this.owner.dialog.event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            this.owner.dialog.event.setClassName(this.getClass().getName());
            this.owner.dialog.event.setPackageName(this.owner.dialog.getContext().getPackageName());
            if (this.owner.dialog.mode == 4) {
                if (!this.owner.dialog.design.isHideContent()) {
                    this.owner.dialog.event.getText().add(String.valueOf(this.owner.dialog.descriptionView.getText()));
                }

            } else {
                if (!this.owner.dialog.design.isHideContent()) {
                    this.owner.dialog.event.getText().add(String.valueOf(this.owner.dialog.descriptionView.getText()));
                }

            }
            this.owner.dialog.manager.sendAccessibilityEvent(this.owner.dialog.event);
        }

    }
}
