/*
 * Animator listener that clears the dot's animator reference once the animation finishes.
 */
package com.priretec.lockmodule.patternlock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ClearDotAnimatorOnEnd extends AnimatorListenerAdapter {
    final PatternView view;
    final PatternDot dot;

    /**
     * @param cellDot
     *      final PatternDot, not NULL
     */
    ClearDotAnimatorOnEnd(PatternView view, PatternDot cellDot) {
        this.view = view;
        dot = cellDot;
    }

    @Override
    public void onAnimationEnd(Animator anim) {
        // Also runs after cancel, because Animator calls onAnimationEnd in that case too.
        dot.animator = null;
    }
}
