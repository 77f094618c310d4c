/*
 * Runnable that calls the view's startRadiusAnimation for its dot, from half of mDotSizeActivated
 * to half of mDotSize, with 192L, the view's fast-out-slow-in interpolator and no end action.
 */
package com.priretec.lockmodule.patternlock;

class StartRadiusAnimationTask implements Runnable {
    final PatternView view;
    final PatternDot dot;

    StartRadiusAnimationTask(PatternView view, PatternDot cellDot) {
        this.view = view;
        dot = cellDot;
    }

    @Override
    public void run() {
        view.startRadiusAnimation(view.mDotSizeActivated / 2, view.mDotSize / 2, 192L,
                view.mFastOutSlowInInterpolator, dot, null);
    }
}
