/*
 * Accessibility text for one virtual dot, cached by PatternAccessibilityHelper and read when it
 * fills in events.
 */
package com.priretec.lockmodule.patternlock;

class VirtualViewInfo {
    final PatternAccessibilityHelper owner;
    CharSequence text;

    public VirtualViewInfo(PatternAccessibilityHelper owner, CharSequence text) {
        this.owner = owner;
        this.text = text;
    }
}
