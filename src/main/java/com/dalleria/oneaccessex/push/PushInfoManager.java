/*
 * Keeps two pieces of push state in the default shared preferences. The first is a push token that
 * has not yet reached the servers; the second is the latest authentication payload together with
 * an absolute expiry time. sendPushTokenToServer sends a token to each server URL from the MFA
 * database through one Volley queue. Each reply clears the pending token on success, or stores it
 * again after a failed response or error, so checkNewPushToken can retry it later. A stored
 * payload is handed out at most once, and only before it expires.
 */
package com.dalleria.oneaccessex.push;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dalleria.mfa.api.MfaRequestUpdatePushInfo;
import com.dalleria.mfa.api.MfaResponseUpdatePushInfo;
import com.dalleria.mfa.db.MfaDatabaseHelper;

public class PushInfoManager
{
	/**
	 * Created eagerly and holds no instance fields; all state lives in preferences, so every
	 * caller sees the same values.
	 */
	private static final PushInfoManager instance = new PushInfoManager();
	private static final String newPushTokenKey = "preference_key_push_new_push_token";
	private static final String authenticationDataKey = "preference_key_push_authentication_data";
	private static final String authenticationDataExpireTimeKey = "preference_key_push_authentication_data_expire_time";

	private PushInfoManager() {}

	public static PushInfoManager getInstance()
	{
		return instance;
	}


	public String getNewPushToken(Context context) {
		String token = PreferenceManager.getDefaultSharedPreferences(context).getString(newPushTokenKey, null);
		// A stored empty string counts as no token. The key is removed and callers get null.
		if (TextUtils.isEmpty(token)) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().remove(newPushTokenKey).apply();
			return null;
		}
		return token;
	}

	public void setNewPushToken(Context context, String token) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit().putString(newPushTokenKey, token).apply();
	}

	public void removeNewPushToken(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove(newPushTokenKey).apply();
	}

	/**
	 * Retries a token that an earlier send left pending.
	 */
	public void checkNewPushToken(Application application) {
		String newPushToken = getNewPushToken(application.getApplicationContext());
		if (!TextUtils.isEmpty(newPushToken))
			sendPushTokenToServer(application, newPushToken);
	}

	public void sendPushTokenToServer(final Application application, final String newPushToken)
	{
		if (TextUtils.isEmpty(newPushToken))
			return;

		String[] serverUrls = MfaDatabaseHelper.getInstance().getServerUrls(application.getApplicationContext());
		// With no server list the method returns without sending. The token passed in is not saved
		// as pending in that case either.
		if (serverUrls == null)
			return;

		// A new request queue is built on each call and shared by that call's requests.
		RequestQueue requestQueue = Volley.newRequestQueue(application.getApplicationContext());

		/**
		 *  등록된 각 서버에 푸시 토큰을 전송한다.
		 */
		for (String serverUrl : serverUrls)
		{
			MfaRequestUpdatePushInfo.Builder updatePushInfoBuilder = new MfaRequestUpdatePushInfo.Builder(application.getApplicationContext(), serverUrl)
					.setPushToken(newPushToken)
					.setResponseListener(responseUpdatePushInfo -> handleUpdateResponse(application, newPushToken, responseUpdatePushInfo))
					.setErrorListener(error -> handleUpdateError(application, newPushToken, error));

			// Replies from several servers arrive independently, so whichever answers last decides
			// whether the token stays pending.
			requestQueue.add(updatePushInfoBuilder.build());
		}
	}


	/**
	 * A null response is treated the same as an unsuccessful one, and the token is kept for a
	 * retry.
	 */
	private void handleUpdateResponse(Application application, String newPushToken, MfaResponseUpdatePushInfo response) {
		if (response != null && response.isSuccessful())
			removeNewPushToken(application.getApplicationContext());
		else
			setNewPushToken(application.getApplicationContext(), newPushToken);
	}

	private void handleUpdateError(Application application, String newPushToken, VolleyError error) {
		setNewPushToken(application.getApplicationContext(), newPushToken);
	}

	/**
	 * avlblTime is a duration in milliseconds that is turned into an absolute deadline. For
	 * example, 30000 at a current time of 1,000,000 stores 1,030,000. The deadline and the payload
	 * are written in one edit.
	 */
	public void setPushMessage(Context context, int avlblTime, String pushJson)
	{
		long endTime = System.currentTimeMillis() + avlblTime;
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putLong(authenticationDataExpireTimeKey, endTime)
				.putString(authenticationDataKey, pushJson)
				.apply();
	}

	public String getPushData(Context context)
	{
		long endTime = PreferenceManager.getDefaultSharedPreferences(context).getLong(authenticationDataExpireTimeKey, -1);

		// -1 is the read default, meaning no payload deadline has been stored.
		if (endTime == -1)
			return null;

		// Once expired, only the deadline is removed. The payload string stays stored but cannot
		// be returned until setPushMessage writes a new deadline.
		if(System.currentTimeMillis() >= endTime)
		{
			PreferenceManager.getDefaultSharedPreferences(context)
					.edit()
					.remove(authenticationDataExpireTimeKey)
					.apply();
			return null;
		}

		String pushJson = PreferenceManager.getDefaultSharedPreferences(context).getString(authenticationDataKey, null);

		if (TextUtils.isEmpty(pushJson))
		{
			PreferenceManager.getDefaultSharedPreferences(context).edit().remove(authenticationDataKey).apply();
			return null;
		}

		// A successful read removes both keys, so a second call returns null.
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.remove(authenticationDataExpireTimeKey)
				.remove(authenticationDataKey)
				.apply();

		return pushJson;

	}
}
