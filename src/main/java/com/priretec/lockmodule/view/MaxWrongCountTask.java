/*
 * Runnable that defers a call to doOverMaxWrongCnt with the captured pattern and bundle.
 */
package com.priretec.lockmodule.view;

import android.os.Bundle;

class MaxWrongCountTask implements Runnable
{
	final PatternAuthView view;
	
    final char[] pattern;
    
    final Bundle state;
    
    MaxWrongCountTask(PatternAuthView view,char[] pattern, Bundle state) {
      this.view = view;
      // Keeps the caller's array, not a copy, so later changes to it reach doOverMaxWrongCnt.
      this.pattern = pattern;
      this.state = state;
    }
    
    @Override
    public void run() {
      this.view.doOverMaxWrongCnt(this.pattern, this.state);
    }
  }
