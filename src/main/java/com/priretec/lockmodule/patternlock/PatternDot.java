/*
 * Mutable drawing state of one pattern dot, updated frame by frame by animator listeners.
 */
package com.priretec.lockmodule.patternlock;

import android.animation.ValueAnimator;

public class PatternDot {
    int state;
    float scale = 1;

    int index;
    float radius;
    float innerRadius;
    float animatedValue;

    /**
     * Float.MIN_VALUE is the smallest positive float, not the most negative one.
     */
    public float x = Float.MIN_VALUE;
    public float y = Float.MIN_VALUE;
    public ValueAnimator animator;
}
