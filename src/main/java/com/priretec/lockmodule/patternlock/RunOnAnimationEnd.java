/*
 * Animator listener that runs the given Runnable when the animation ends, including after cancel.
 */
package com.priretec.lockmodule.patternlock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class RunOnAnimationEnd extends AnimatorListenerAdapter {
    final PatternView view;
    final Runnable endAction;

    /**
     * @param endAction
     *      final Runnable, not NULL
     */
    RunOnAnimationEnd(PatternView view, Runnable endAction) {
        this.view = view;
        this.endAction = endAction;
    }

    @Override
    public void onAnimationEnd(Animator anim) {
        // There is no null check, so a null endAction throws NullPointerException here.
        endAction.run();
    }
}
