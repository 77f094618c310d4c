package com.priretec.lockmodule.view;

import com.priretec.lockmodule.core.ErrorMessages;
import com.priretec.lockmodule.patternlock.PatternCell;
import com.priretec.lockmodule.patternlock.PatternListener;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.pattern.m.PatternResultKeys;

import java.util.List;

class PatternAuthViewListener
  implements PatternListener
{
  final PatternAuthView authView;
  
  PatternAuthViewListener( PatternAuthView authView)
  {
	 this.authView = authView;
  }
  
  @Override
  public void onPatternStart() {
	  
  }
  
  @Override
  public void onPatternCleared()
  {
    OnePassLogger.d("", PatternResultKeys.xorDecodeString(""), ErrorMessages.decodeString(""));
    this.authView.iAuthenViewResult.onStatus(PatternAuthView.MODE_REMOVE_DESC, "", this.authView.nWrongCnt);
    if (PatternAuthView.timer != null) {
    	PatternAuthView.timer.cancel();
    }
    if (this.authView.isTimerStarted) {
    	this.authView.isTimerStarted = false;
    }
    this.authView.isPatternInputed = true;
  }
  
  @Override
  public void onPatternCellAdded(List<PatternCell> pattern)
  {
    PatternCell localPatternCell = pattern.get(pattern.size() - 1);
    String str = "";
    switch (localPatternCell.getRow())
    {
    case 0: 
      switch (localPatternCell.getColumn())
      {
      case 0: 
        str = PatternResultKeys.xorDecodeString("");
        break;
      case 1: 
        str = ErrorMessages.decodeString("");
        break;
      case 2: 
        str = PatternResultKeys.xorDecodeString("");
      }
      break;
    case 1: 
      switch (localPatternCell.getColumn())
      {
      case 0: 
        str = ErrorMessages.decodeString("");
        break;
      case 1: 
        str = PatternResultKeys.xorDecodeString("");
        break;
      case 2: 
        str = ErrorMessages.decodeString("");
      }
      break;
    case 2: 
      switch (localPatternCell.getColumn())
      {
      case 0: 
        str = PatternResultKeys.xorDecodeString("");
        break;
      case 1: 
        str = ErrorMessages.decodeString("");
        break;
      case 2: 
        str = PatternResultKeys.xorDecodeString("");
      }
      break;
    }
    str = ErrorMessages.decodeString("") + str + PatternResultKeys.xorDecodeString("");
    this.authView.iAuthenViewResult.onStatus(PatternAuthView.MODE_CANCEL_TTS, str, this.authView.nWrongCnt);
  }
  
  @Override
  public void onPatternDetected(List<PatternCell> pattern)
  {
    OnePassLogger.d("", PatternResultKeys.xorDecodeString(""), ErrorMessages.decodeString(""));
    this.authView.pattern = pattern;
    if (this.authView.pattern.size() == 1)
    {
      this.authView.iAuthenViewResult.onStatus(PatternAuthView.MODE_DESC, this.authView.patternUiHelper.getMessage(), this.authView.nWrongCnt);
      PatternAuthView.timer = new PatternTimer(this.authView, 1000L, 1000L, 5, null);
      PatternAuthView.timer.start();
    }
    else
    {
      this.authView.setPatternDetected();
    }
  }
}
