/*
 * Per-frame animator callback that blends a dot's scale, inner radius and outer radius between
 * start and end values, then invalidates the view so the next draw uses them.
 */
package com.priretec.lockmodule.patternlock;

import android.animation.ValueAnimator;

class DotSizeAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    final PatternView view;
    final PatternDot dot;
    final float fromScale;
    final float toScale;
    final float fromOffset;
    final float toOffset;
    final float fromSizeFactor;
    final float toSizeFactor;

    DotSizeAnimationUpdater(PatternView view, PatternDot dot, float fromScale, float toScale, float fromOffset, float toOffset, float fromSizeFactor, float toSizeFactor) {
        this.view = view;
        this.dot = dot;
        this.fromScale = fromScale;
        this.toScale = toScale;
        this.fromOffset = fromOffset;
        this.toOffset = toOffset;
        this.fromSizeFactor = fromSizeFactor;
        this.toSizeFactor = toSizeFactor;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float animatedValue = (float) animation.getAnimatedValue();

        dot.scale = fromScale * (1f - animatedValue) + toScale * animatedValue;
        // innerRadius is driven by the offset pair.
        dot.innerRadius = fromOffset * (1f - animatedValue) + toOffset * animatedValue;
        // The radius is half of mDotSize times the blended size factor. For example, mDotSize 40
        // with factors 1 to 1.5 at value 0.5 gives 20 * 1.25 = 25. mDotSize is read on every
        // frame.
        dot.radius = view.mDotSize / 2 * (fromSizeFactor * (1f - animatedValue) + toSizeFactor * animatedValue);
        view.invalidate();
    }
}
