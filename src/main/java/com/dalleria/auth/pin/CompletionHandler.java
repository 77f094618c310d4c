package com.dalleria.auth.pin;

import android.os.Handler;
import android.os.Message;

import com.quarira.transkey.KeyButton;

/**
 * PIN 자리가 다 채워지면(OMSPinManager.mIsPINConfFinish) 키패드의 완료 키를 누른 것처럼 입력을 넘긴다.
 * 키패드는 done(Intent) 으로 암호문을 돌려준다.
 */
class CompletionHandler extends Handler
{
  // 키패드의 완료 키 코드 (KeypadBase.KEY_DONE)
  private static final int keyDone = -5;
  final OnePassPinActivity activity;
  
  CompletionHandler(OnePassPinActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void handleMessage(Message msg)
  {
    // Only message 1 fires the done key; without a keypad controller the message is dropped.
    if ((msg.what == 1) && (this.activity.keypadCtrl != null)) {
      this.activity.keypadCtrl.onKey(new KeyButton(this.activity, keyDone));
    }
  }
}
