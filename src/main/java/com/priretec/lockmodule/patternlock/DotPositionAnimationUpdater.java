/*
 * Per-frame animator callback that moves a PatternDot in a straight line between two points and
 * redraws the view.
 */
package com.priretec.lockmodule.patternlock;

import android.animation.ValueAnimator;

class DotPositionAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    final PatternView view;
    final PatternDot dot;
    final float fromX;
    final float toX;
    final float fromY;
    final float toY;

    DotPositionAnimationUpdater(PatternView view, PatternDot dot, float fromX, float toX, float fromY, float toY) {
        this.view = view;
        this.dot = dot;
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, or this cast throws ClassCastException.
        float animatedValue = (float) animation.getAnimatedValue();
        // Linear blend: for example fromX 10, toX 50 and value 0.25 give 10*0.75 + 50*0.25 = 20.
        dot.x = fromX * (1 - animatedValue) + toX * animatedValue;
        dot.y = fromY * (1 - animatedValue) + toY * animatedValue;
        view.invalidate();
    }
}
