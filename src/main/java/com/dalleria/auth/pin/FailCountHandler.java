/*
 * Handles the reply to a failed-PIN report on the handler's thread. A transport failure or an
 * unparsable body ends in cancelPin. Otherwise the counts go to onVerifyFailure, and with no tries
 * left a PinResetTask runs half a second later.
 */
package com.dalleria.auth.pin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.AsmConstants;
import com.priretec.lockmodule.network.HttpRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 서버에 보고한 PIN 인증 실패(LocalFailCount)의 응답 처리.
 * 응답 DATA 의 resultData 에 담긴 허용 횟수(localFailAllowCnt)와 실패 횟수(localFailCnt)로 남은 횟수를 알리고,
 * 남은 횟수가 없으면 잠김으로 끝낸다. 서버 오류면 인증을 취소한다.
 */
class FailCountHandler extends Handler
{
  final OnePassPinActivity activity;
  
  FailCountHandler(OnePassPinActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void handleMessage(Message msg)
  {
    Bundle data = msg.getData();
    // KEY_RESULT false means the request itself failed; only the error code is logged before the
    // PIN screen is cancelled.
    if (!data.getBoolean(HttpRequestHelper.KEY_RESULT))
    {
      OnePassLogger.w("", "FailCountHandler", "" + data.getInt(HttpRequestHelper.KEY_ERROR_CODE));
      this.activity.cancelPin();
      return;
    }
    try
    {
      // DATA is a JSON object whose resultData field is itself a JSON string, so it is parsed
      // twice.
      JSONObject json = new JSONObject(new JSONObject(data.getString(HttpRequestHelper.KEY_DATA)).getString("resultData"));
      int allowCount = json.getInt(AsmConstants.LOCAL_FAIL_ALLOW_COUNT_KEY);
      int failCount = json.getInt(AsmConstants.LOCAL_FAIL_COUNT_KEY);
      // Clamped at zero: allow 5 with 7 failures gives 0, not -2. The lock time is optional and
      // reads 0 when absent.
      int remaining = Math.max(allowCount - failCount, 0);
      this.activity.onVerifyFailure(allowCount, failCount, json.optInt(AsmConstants.LOCAL_FAIL_LOCK_TIME_KEY), remaining);
      if (remaining == 0) {
        postDelayed(new PinResetTask(this.activity), 500L);
      }
    }
    catch (JSONException | NullPointerException e)
    {
      // NullPointerException is caught too, so a null along the parse path cancels the same way as
      // malformed JSON.
      OnePassLogger.e("", "FailCountHandler", "" + e.getMessage());
      this.activity.cancelPin();
    }
  }
}
