/*
 * Handles push traffic for this app. Token refreshes are forwarded to PushInfoManager. A data
 * message is ignored when push is deactivated in settings or when the payload is empty. Otherwise
 * it is routed by application status. When the app is started, the approval screen opens at once.
 * In any other state the payload is stored with its expiry and a high-priority notification is
 * posted. Tapping that notification opens the approval screen (when stopped) or the main screen
 * (in any other status). Posting the notification also wakes the device briefly and vibrates.
 */
package com.dalleria.oneaccessex.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.databinding.library.baseAdapters.BR;
import androidx.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalleria.mfa.operation.data.MfaRequestData;
import com.dalleria.oneaccessex.OneAccessExApplication;
import com.dalleria.oneaccessex.R;
import com.dalleria.oneaccessex.constants.IntentExtra;
import com.dalleria.oneaccessex.constants.PushNotificationChannel;
import com.dalleria.oneaccessex.main.MainActivity;
import com.dalleria.oneaccessex.setting.authenticator.AuthenticatorSettingModel;

public final class PushMessagingService extends FirebaseMessagingService
{
	/**
	 * Also used as the request tag that onDestroy cancels.
	 */
	private static final String TAG = PushMessagingService.class.getName();
	/**
	 * A fixed ID, so each new notification replaces the one before it.
	 */
	private static final int NOTIFICATION_ID = 0xF1;
	private RequestQueue requestQueue;

	@Override
	public void onDestroy()
	{
		// The queue is torn down only if it was set, and is nulled so that a repeated destroy does
		// nothing.
		if (requestQueue != null)
		{
			requestQueue.cancelAll(TAG);
			requestQueue.stop();
			requestQueue = null;
		}
		super.onDestroy();
	}

	@Override
	public void onNewToken(String newToken)
	{
		super.onNewToken(newToken);
		PushInfoManager.getInstance().sendPushTokenToServer(this.getApplication(), newToken);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		super.onMessageReceived(remoteMessage);
		String pushJson;
		// Defaults to false, so push stays active unless the user has switched it off.
		boolean disable = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.preference_key_push_deactivation), false);

		if (disable)
			return;

		// Messages that carry no data map stop here.
		if (remoteMessage.getData().size() <= 0)
			return;

		pushJson = remoteMessage.getData().get(BR.J(""));

		if (TextUtils.isEmpty(pushJson))
			return;

		/**
		 * OneAccessEx Application의 status를 체크한다.
		 */

		OneAccessExApplication application = (OneAccessExApplication)getApplication();
		OneAccessExApplication.Status status = application.getStatus();
		Intent notificationExtraIntent = null;

		/**
		 * 정상적으로 앱이 실행되고 있는 상태면.
		 */

		if(status == OneAccessExApplication.Status.ON_START)
		{
			/**
			 * Push 인증 화면을 새 태스크로 바로 연다.
			 */
			notificationExtraIntent = new Intent(getApplicationContext(), PushNotificationActivity.class);
			// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
			notificationExtraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationExtraIntent.putExtra(IntentExtra.PUSH_DATA.name(), pushJson);
			getApplicationContext().startActivity(notificationExtraIntent);
			// In this branch the payload is not stored with an expiry, and no notification is
			// shown.
			return;
		}

		/**
		 * 앱이 백그라운드로 넘어간 상태.
		 */
		if(status == OneAccessExApplication.Status.ON_STOP)
		{
			notificationExtraIntent = new Intent(getApplicationContext(), PushNotificationActivity.class);
		}
		else
		{
			// Any status other than started or stopped sends the tap to the main screen, which
			// also gets NEW_TASK.
			notificationExtraIntent = new Intent(getApplicationContext(), MainActivity.class);
			notificationExtraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Both targets receive the payload under the same PUSH_DATA extra.
		notificationExtraIntent.putExtra(IntentExtra.PUSH_DATA.name(), pushJson);

		PendingIntent pendingIntent;
		try
		{
			MfaRequestData mfaRequestData = MfaRequestData.getInstance(pushJson);
			// The available time arrives in seconds and is converted to milliseconds, so "30"
			// becomes 30000. If the value is not numeric, or the payload does not parse, an
			// exception is thrown. The empty catch then means nothing is stored or shown.
			int avlblTime = (Integer.parseInt(mfaRequestData.getAvlblTime()) * 1000);
			PushInfoManager.getInstance().setPushMessage(this, (avlblTime), pushJson);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so its extras
			// are replaced by the newest payload.
			pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationExtraIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			showNotification(mfaRequestData.getTitle(), mfaRequestData.getBody(), pendingIntent);
		}
		catch(Exception ex)
		{
		}
	}

	private void showNotification(String title, String message, PendingIntent pendingIntent)
	{
		// Without a notification manager, nothing happens: no channel, no wake lock and no
		// vibration.
		NotificationManager notificationManager = (NotificationManager)getSystemService(AuthenticatorSettingModel.xorDecode(""));
		if (notificationManager == null)
			return;

		PowerManager powerManager = (PowerManager)getSystemService(BR.J(""));
        if(powerManager != null)
        {
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, AuthenticatorSettingModel.xorDecode(""));
            // The timed acquire releases the wake lock by itself after 10 seconds.
            wakeLock.acquire(10000);
        }

		String channelId = Integer.toString(PushNotificationChannel.MFA_AUTHENTICATION.channelId);
		// Channels exist only from API 26. Creating one with an existing ID does not reset the
		// user's settings for that channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			String channelName = getString(PushNotificationChannel.MFA_AUTHENTICATION.channelName);
			int importance = NotificationManager.IMPORTANCE_HIGH;

			NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.BLUE);
			notificationManager.createNotificationChannel(notificationChannel);
		}

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setContentIntent(pendingIntent);
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentText(message);
		// The defaults and priority set here control alerting below API 26; from API 26 the
		// channel's importance does.
		notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
		notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
		notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
		notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
		notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		notificationBuilder.setWhen(System.currentTimeMillis());

		notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());

		Vibrator vibrator = (Vibrator)getSystemService(BR.J(""));
		// Vibrates for 400 milliseconds after the notification is posted.
		if (vibrator != null)
			vibrator.vibrate(400);
	}
}
