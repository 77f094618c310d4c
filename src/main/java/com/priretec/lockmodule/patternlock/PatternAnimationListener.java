/*
 * On every animation frame, copies the animator's current float into the dot's animatedValue and
 * invalidates the view so it redraws; the cast requires a float-valued animator.
 */
package com.priretec.lockmodule.patternlock;

import android.animation.ValueAnimator;

class PatternAnimationListener
  implements ValueAnimator.AnimatorUpdateListener
{
  final PatternView view;
  
  final PatternDot dot;
  
  PatternAnimationListener(PatternView view, PatternDot dot)
  {
    this.view = view;
    this.dot = dot;
  }
  
  @Override
  public void onAnimationUpdate(ValueAnimator animator)
  {
    this.dot.animatedValue = ((Float)animator.getAnimatedValue()).floatValue();
    this.view.invalidate();
  }
}
