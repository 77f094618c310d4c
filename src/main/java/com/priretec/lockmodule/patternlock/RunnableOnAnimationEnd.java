package com.priretec.lockmodule.patternlock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class RunnableOnAnimationEnd extends AnimatorListenerAdapter {
    final PatternView view;
    final Runnable endAction;

    /**
     * Holds action to be called at the end.
     *
     * @param endAction final Runnable, may be NULL
     */
    RunnableOnAnimationEnd(PatternView view, Runnable endAction) {
        this.view = view;
        this.endAction = endAction;
    }

    @Override
    public void onAnimationEnd(Animator anim) {
        if (endAction != null) {
            endAction.run();
        }
    }
}
