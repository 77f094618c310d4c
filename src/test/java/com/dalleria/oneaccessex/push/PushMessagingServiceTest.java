/*
 * Feeds one authentication push payload to PushMessagingService.onMessageReceived and checks that
 * the outcome depends on the application's lifecycle status. While the app is started, the push
 * opens PushNotificationActivity with the payload as its PUSH_DATA extra. While it is stopped,
 * nothing opens and PushInfoManager keeps the payload for a later screen. SplashActivity is driven
 * first in each test so that the status the service reads is the one under test; a setting can
 * also turn pushes off.
 */
package com.dalleria.oneaccessex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.databinding.library.baseAdapters.BR;
import androidx.preference.PreferenceManager;

import com.dalleria.oneaccessex.OneAccessExApplication;
import com.dalleria.oneaccessex.R;
import com.dalleria.oneaccessex.SplashActivity;
import com.dalleria.oneaccessex.constants.IntentExtra;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An authentication push. The service reads the payload under a hidden key (BR.J("") is "" at run
 * time), so the messages here carry it under that same key.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {

    /**
     * The cast needs the Robolectric application to be OneAccessExApplication, since getStatus is
     * read from it.
     */
    private final OneAccessExApplication app = (OneAccessExApplication) RuntimeEnvironment.getApplication();
    private PushMessagingService service;
    private String payload;

    @Before
    public void setUp() throws Exception {
        // Building through Robolectric runs the service's onCreate before any message arrives.
        service = Robolectric.buildService(PushMessagingService.class).create().get();
        // The payload is kept as one string so that the delivered extra and the kept data can be
        // compared with it exactly.
        payload = new JSONObject().put("bizReqType", "").put("loginId", "alice").put("mfaSvcNm", "Mail")
                .put("mfaServerUrl", "http://127.0.0.1:1").put("mfaSiteId", "site-1").put("topsUrl", "http://127.0.0.1:2")
                .put("siteId", "op-site").put("svcId", "op-svc").put("trId", "tr-1").put("trToken", "token-1")
                .put("avlblTime", "60").put("title", "Sign-in").put("body", "Approve?").toString();
    }

    private void receive() {
        // Each call builds a fresh RemoteMessage with the same payload, so a test can deliver it
        // twice and compare the two outcomes.
        service.onMessageReceived(new RemoteMessage.Builder("sender").addData(BR.J(""), payload).build());
    }

    @Test
    public void aPushWhileTheAppIsOnScreenOpensTheApprovalScreen() {
        // setup takes the splash through create, start and resume, which leaves the application
        // ON_START.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(OneAccessExApplication.Status.ON_START, app.getStatus());

        receive();
        // getNextStartedActivity takes the intent off the shadow's queue, so a later check sees
        // only what a later push started.
        Intent opened = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(PushNotificationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(payload, opened.getStringExtra(IntentExtra.PUSH_DATA.name()));
        // The approval screen is a BaseActivity: it stops in BaseActivity.onCreate at getSystemService("").
        assertThrows(NullPointerException.class, () -> Robolectric.buildActivity(PushNotificationActivity.class, opened).create());

        // with pushes turned off in the settings, a push is dropped
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.preference_key_push_deactivation), true).commit();
        // commit writes the setting before this second push is read, so the null below shows the
        // push was dropped and not left over from the first.
        receive();
        assertNull(shadowOf((Application) app).getNextStartedActivity());
    }

    @Test
    public void aPushInTheBackgroundIsKeptForTheNextScreenButItsNotificationStopsAtAHiddenServiceName() {
        // Stopping the only activity moves the application to ON_STOP before the push arrives.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop();
        assertEquals(OneAccessExApplication.Status.ON_STOP, app.getStatus());

        receive();
        assertNull(shadowOf((Application) app).getNextStartedActivity());
        // showNotification asks getSystemService("") for the NotificationManager, gets null and returns.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow NotificationManager counts posted notifications, and none was posted.
        assertEquals(0, shadowOf(notifications).size());
        // BaseActivity.onResume hands the kept push on to the approval screen, once
        assertEquals(payload, PushInfoManager.getInstance().getPushData(app));
        // The kept push is cleared by the first read, so a second read finds nothing.
        assertNull(PushInfoManager.getInstance().getPushData(app));
    }

    @Test
    public void aKeptPushExpiresAfterItsAvailableTime() {
        // An available time of -1 makes the push already expired when it is read back.
        PushInfoManager.getInstance().setPushMessage(app, -1, payload);
        assertNull(PushInfoManager.getInstance().getPushData(app));
        // Even with a 60-second window, an empty payload reads back as null.
        PushInfoManager.getInstance().setPushMessage(app, 60_000, "");
        assertNull(PushInfoManager.getInstance().getPushData(app));
    }
}
