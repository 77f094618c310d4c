package com.priretec.lockmodule.patternlock;

import android.animation.ValueAnimator;

class PatternAnimationListener
  implements ValueAnimator.AnimatorUpdateListener
{
  final PatternView view;
  
  final PatternDot dot;
  
  PatternAnimationListener(PatternView paramPatternView, PatternDot paramPatternDot)
  {
    this.view = paramPatternView;
    this.dot = paramPatternDot;
  }
  
  @Override
  public void onAnimationUpdate(ValueAnimator paramValueAnimator)
  {
    this.dot.animatedValue = ((Float)paramValueAnimator.getAnimatedValue()).floatValue();
    this.view.invalidate();
  }
}
