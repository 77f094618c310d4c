package com.dalleria.auth.pin;

import android.view.View;

/**
 * 표시된 오류 문구를 감춘다. 제목을 되돌려야 하면(errorPending) 다음 입력에서 input() 이 되돌리도록 errorShowing 을 남긴다.
 */
class ClearErrorTask implements Runnable
{
  final OnePassPinActivity activity;
  
  ClearErrorTask(OnePassPinActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    // errorView may not be set yet; then only the flag is updated.
    if (this.activity.errorView != null) {
      this.activity.errorView.setVisibility(View.INVISIBLE);
    }
    if (!this.activity.errorPending) {
      this.activity.errorShowing = false;
    }
  }
}
