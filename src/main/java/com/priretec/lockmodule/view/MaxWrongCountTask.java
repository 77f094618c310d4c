package com.priretec.lockmodule.view;

import android.os.Bundle;

class MaxWrongCountTask implements Runnable
{
	final PatternAuthView view;
	
    final char[] pattern;
    
    final Bundle state;
    
    MaxWrongCountTask(PatternAuthView paramPatternAuoutView,char[] paramPattern, Bundle paramBundle) {
      this.view = paramPatternAuoutView;
      this.pattern = paramPattern;
      this.state = paramBundle;
    }
    
    @Override
    public void run() {
      this.view.doOverMaxWrongCnt(this.pattern, this.state);
    }
  }
