/*
 * Hosts a OnePass operation. onCreate picks the progress layout from OnePassSettings and registers
 * an ActivityFinishHandler as the processor's background handler. It then either resumes a pending
 * step or records the caller's intent data and starts processing. A new intent arriving while a
 * response handler exists gets ALREADY_PROCESSING instead of a restart, and the back key or a
 * cancelled request 162 reports OPERATION_CANCELED through the shared OnePassProcessor.
 */
package com.dalleria.onepass.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dalleria.onepass.client.constants.OnePassError;
import com.dalleria.onepass.common.constants.OnePassIntentExtra;
import com.dalleria.onepass.data.OPDataManager;
import com.dalleria.onepass.data.OPPropertyManager;

public class OnePassClientActivity extends Activity
{
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only Android Q and later check request 162; there a cancelled result reports
        // OPERATION_CANCELED, and other codes and results are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (requestCode == 162) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    OnePassProcessor rp = OnePassProcessor.getInstance(this);
                    rp.notifyResult(OnePassError.OPERATION_CANCELED.getCode(),
                            OnePassError.OPERATION_CANCELED.getMessage(this),
                            null);
                }
            }
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Settings 클래스에 설정된 진행상태 화면 표시 타입을 확인한다.
		final OnePassSettings.BackgroundViewType type = OnePassSettings.getInstance().getBackgroundViewType();

		// 진행상태 화면이 투명인 경우는 layout 처리가 필요 없다.
		if (type != OnePassSettings.BackgroundViewType.TRANSPARENT)
		{
			// 진행상태 화면 표시용 layout을 설정한다.
			setContentView(R.layout.onepass_activity_client);

			// 진행상태 화면이 반투명한 경우 화면 내용(Progress, Text)을 표시하지 않는다.
			if (type != OnePassSettings.BackgroundViewType.TRANSLUCENT)
			{
				findViewById(R.id.onepass_activity_client_view_progress).setVisibility(View.VISIBLE);
			}
		}

		final OnePassProcessor rp = OnePassProcessor.getInstance(this);
		// 백그라운드 handler로 ActivityFinishHandler를 설정한다.
		rp.setHandlerBackground(new ActivityFinishHandler(this));

		final Intent intent = getIntent();

		// A type_loading extra of 10 resumes the processor's next step and skips recording caller
		// data; a missing extra reads as -1.
		if (intent.getIntExtra("type_loading", -1) == 10) 
		{
			rp.nextProcess();
			return;
		}

		// getCallingPackage returns a name only when this activity was started for a result.
		OPDataManager.setCallingPackageName(getCallingPackage());
		OPDataManager.setTransactionID(intent.getStringExtra(""));
		OPDataManager.setUserID(intent.getStringExtra("loginId"));
		OPDataManager.SetPushID(intent.getStringExtra(OnePassIntentExtra.PUSH_DEVICE_TOKEN.name()));
		OPPropertyManager.setServerUrl(intent.getStringExtra("topsUrl"));

		rp.process(intent);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		final OnePassProcessor rp = OnePassProcessor.getInstance(this);

		final Handler handler = rp.getResponseHandler();
		// Without a response handler, the new intent is dropped silently.
		if (handler == null) return;

		Bundle bundle = new Bundle();
		// The running operation continues, and the new request is refused through the current
		// handler.
		bundle.putInt("resultCode", OnePassError.ALREADY_PROCESSING.getCode());
		bundle.putString("resultMsg", OnePassError.ALREADY_PROCESSING.getMessage(this));

		Message msg = handler.obtainMessage();
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void finish()
	{
		super.finish();

		// 전환 애니메이션 적용을 하지 않도록 설정한다.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
		// 사용자의 BackKey 입력 시 진행 중인 작업을 취소한다.
		final OnePassProcessor rp = OnePassProcessor.getInstance(this);
		// super.onBackPressed is not called, so the back key does not finish the activity itself;
		// cancellation goes through the processor.
		rp.notifyResult(OnePassError.OPERATION_CANCELED.getCode(), OnePassError.OPERATION_CANCELED.getMessage(this), null);
	}
}
