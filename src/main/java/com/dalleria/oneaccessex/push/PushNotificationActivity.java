/*
 * Shows a push authentication request and lets the user approve or deny it. The payload arrives as
 * the PUSH_DATA extra in onCreate or onNewIntent and is parsed into mfaRequestData. Site info is
 * then looked up asynchronously, and afterwards the icon, message, IP and received time are filled
 * in. A loading dialog covers the time from parsing until the views are filled or an error alert
 * appears. Approving fetches the current instance token, builds an MfaOperation with a
 * PushAuthenticationListener, and runs it; the listener reports the outcome and finishes the
 * screen. Denying simply finishes the screen.
 */
package com.dalleria.oneaccessex.push;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.dalleria.mfa.db.MfaDatabaseHelper;
import com.dalleria.mfa.exception.MfaException;
import com.dalleria.mfa.operation.MfaOperation;
import com.dalleria.mfa.operation.data.MfaRequestData;
import com.dalleria.oneaccessex.BaseActivity;
import com.dalleria.oneaccessex.R;
import com.dalleria.oneaccessex.constants.IntentExtra;
import com.dalleria.oneaccessex.dialog.DialogManager;
import com.dalleria.oneaccessex.setting.authenticator.AuthenticatorSettingModel;

import java.text.DateFormat;
import java.util.Date;

public class PushNotificationActivity extends BaseActivity
{
	/**
	 * 15 is the length of the longest dotted IPv4 address. Longer strings are split in
	 * updateViews.
	 */
	private static final int MAX_IPV4_LEN = 15;
	/**
	 * Replaced on each showNotification. The approve button and updateViews both read the latest
	 * value.
	 */
	private MfaRequestData mfaRequestData;
	private MfaOperation mfaOperation;
	private ImageView siteIconImageView;
	private TextView locationTextView, messageTextView, receivedDateTextView;

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result for request code 193 only closes the loading dialog; the screen stays
		// open.
		if(requestCode == 193 && resultCode == Activity.RESULT_CANCELED)
		{
			DialogManager.getInstance().dismissLoadingDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_notification);

		/**
		 * 화면 진입 시점에는 다이얼로그가 닫힌 상태이도록 보장한다.
		 */
		DialogManager.getInstance().dismissAllDialogs();
		// Views must be bound before showNotification, because updateViews writes to these fields.
		initViews();
		showNotification(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// A new payload replaces the current request on the same screen instance.
		showNotification(intent);
	}

	private void initViews()
	{
		siteIconImageView = findViewById(R.id.activity_push_notification_imageview_site_icon);
		messageTextView = findViewById(R.id.activity_push_notification_textview_message);
		locationTextView = findViewById(R.id.activity_push_notification_textview_location);
		receivedDateTextView = findViewById(R.id.activity_push_notification_textview_received_date);
	}

	private void showNotification(Intent intent) {
		try
		{
			/**
			 * 푸시 데이터를 파싱하는동안 Loading Dialog를 표시한다.
			 */
			DialogManager.getInstance().showLoadingDialog(PushNotificationActivity.this);

			// If parsing throws, the catch below shows the invalid-request alert and finishes the
			// screen when it is dismissed.
			mfaRequestData = MfaRequestData.getInstance(intent.getStringExtra(IntentExtra.PUSH_DATA.name()));

			/**
			 * 비동기로 사이트 정보를 조회한 뒤 화면을 갱신하고, 실패하면 오류를 표시한다.
			 */
			MfaDatabaseHelper.getInstance().getSiteInfo(this, mfaRequestData.getMfaServerUrl())
					.thenAccept(mfaResponseSiteinfo -> updateViews())
					.exceptionallyComposeAsync(exception ->
					{
						// On a lookup failure the alert shows the exception's own message, and
						// dismissing it closes the screen.
						DialogManager.getInstance().showAlertDialog(PushNotificationActivity.this, null, exception.getMessage(), (dialog, which) -> PushNotificationActivity.this.finish());
						return null;
					});
		}
		catch (Exception e)
		{
			DialogManager.getInstance().showAlertDialog(PushNotificationActivity.this, null, getString(R.string.alert_dialog_message_invalid_authentication_requet), (dialog, which) -> PushNotificationActivity.this.finish());
		}
	}

	public void onClickDeny(View v) {
		PushNotificationActivity.this.finish();
	}

	public void onClickAgree(View v)
	{
		// Network is checked before the loading dialog is shown, so a disconnected user sees only
		// the alert.
		if(!isConnectedNetwork())
		{
			DialogManager.getInstance().showAlertDialog(PushNotificationActivity.this, null, getString(R.string.alert_dialog_message_network_disconnection), null);
			return;
		}

		DialogManager.getInstance().showLoadingDialog(PushNotificationActivity.this);

		FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task ->
		{
			String token = null;
			// The token stays null when the task fails or has no result, and the operation still
			// runs with a null token.
			if (task.isSuccessful())
			{
				InstanceIdResult instanceIdResult = task.getResult();
				if(instanceIdResult != null)
					token = instanceIdResult.getToken();
			}

			try
			{
				mfaOperation = MfaOperation.getInstance(PushNotificationActivity.this, mfaRequestData)
						.setPushToken(token)
						.setMfaOperationListener(new PushAuthenticationListener(PushNotificationActivity.this));
				// The outcome arrives through PushAuthenticationListener, which closes the loading
				// dialog.
				mfaOperation.execute();
			}
			catch (MfaException e)
			{
				DialogManager.getInstance().showAlertDialog(PushNotificationActivity.this, null, getString(R.string.alert_dialog_message_invalid_authentication_requet), (dialog, which) -> finish());
			}
		});
	}

	private void updateViews()
	{
		// The site icon is read on a background thread, and every view update is posted back to
		// the UI thread.
		new Thread(() ->
		{
			Drawable siteIconDrawable = MfaDatabaseHelper.getInstance().getSiteIconDrawable(PushNotificationActivity.this, mfaRequestData.getMfaServerUrl(), mfaRequestData.getMfaSiteId());

			PushNotificationActivity.this.runOnUiThread(() ->
			{
				DialogManager.getInstance().dismissLoadingDialog();

				/**
				 * 사이트 아이콘이 없는 경우, default site 아이콘을 사용한다.
				 */
				if(siteIconDrawable != null) runOnUiThread(() -> siteIconImageView.setImageDrawable(siteIconDrawable));
				else PushNotificationActivity.this.runOnUiThread(() -> PushNotificationActivity.this.siteIconImageView.setImageResource(R.drawable.ic_mfa_account_default_site));

				// The login ID and service name are formatted into the request message template.
				String message = String.format(getString(R.string.activity_push_notification_login_request_message), mfaRequestData.getLoginId(), mfaRequestData.getMfaSvcNm());
				if(!TextUtils.isEmpty(message))
					messageTextView.setText(message);

				String ip = mfaRequestData.getIp();
				if(!TextUtils.isEmpty(ip))
				{
					int ipLength = ip.length();
					if (ipLength > MAX_IPV4_LEN)
					{
						// For example, a 39-character address gives centerIndex 19: characters 0
						// to 18, then a separator, then characters 19 to 38.
						int centerIndex = ipLength / 2;
						ip = new StringBuilder().insert(0, ip.substring(0, centerIndex)).append(AuthenticatorSettingModel.xorDecode("")).append(ip.substring(centerIndex, ipLength)).toString();
						locationTextView.setText(ip);
					}
					else
					{
						locationTextView.setText(ip);
					}
				}
				Date now = new Date();
				// The shown received time is when the views are filled, not when the push was
				// sent. It joins the date and the time with a separator.
				String dateString = new StringBuilder().insert(0, DateFormat.getDateInstance().format(now)).append(AuthenticatorSettingModel.xorDecode("")).append(DateFormat.getTimeInstance().format(now)).toString();
				receivedDateTextView.setText(dateString);
			});
		}).start();
	}
}
