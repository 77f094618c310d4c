/*
 * Relays pattern-input events to its PatternAuthView. Clearing reports a status, cancels the timer
 * held in the static PatternAuthView.timer and marks input as entered. Each added cell reports
 * spoken text chosen by the cell's position. A finished pattern is stored on the view; a
 * single-cell pattern starts a one-second timer, and any longer one goes to setPatternDetected.
 */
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
    // The timer is static, so this cancels whichever timer was created last, by any view instance.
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
    // The list must be non-empty: its last element is the newly added cell, and an empty list
    // would throw IndexOutOfBoundsException.
    PatternCell addedCell = pattern.get(pattern.size() - 1);
    String spokenText = "";
    // A row or column outside 0..2 matches no case and leaves spokenText at its initial value
    // before it is wrapped.
    switch (addedCell.getRow())
    {
    case 0: 
      switch (addedCell.getColumn())
      {
      case 0: 
        spokenText = PatternResultKeys.xorDecodeString("");
        break;
      case 1: 
        spokenText = ErrorMessages.decodeString("");
        break;
      case 2: 
        spokenText = PatternResultKeys.xorDecodeString("");
      }
      break;
    case 1: 
      switch (addedCell.getColumn())
      {
      case 0: 
        spokenText = ErrorMessages.decodeString("");
        break;
      case 1: 
        spokenText = PatternResultKeys.xorDecodeString("");
        break;
      case 2: 
        spokenText = ErrorMessages.decodeString("");
      }
      break;
    case 2: 
      switch (addedCell.getColumn())
      {
      case 0: 
        spokenText = PatternResultKeys.xorDecodeString("");
        break;
      case 1: 
        spokenText = ErrorMessages.decodeString("");
        break;
      case 2: 
        spokenText = PatternResultKeys.xorDecodeString("");
      }
      break;
    }
    spokenText = ErrorMessages.decodeString("") + spokenText + PatternResultKeys.xorDecodeString("");
    this.authView.iAuthenViewResult.onStatus(PatternAuthView.MODE_CANCEL_TTS, spokenText, this.authView.nWrongCnt);
  }
  
  @Override
  public void onPatternDetected(List<PatternCell> pattern)
  {
    OnePassLogger.d("", PatternResultKeys.xorDecodeString(""), ErrorMessages.decodeString(""));
    this.authView.pattern = pattern;
    // A single cell is not accepted as a pattern: the helper's message is shown and a timer that
    // fires after 1000 ms is started and stored in the static field.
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
