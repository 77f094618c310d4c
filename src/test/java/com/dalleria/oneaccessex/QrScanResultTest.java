package com.dalleria.oneaccessex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalleria.oneaccessex.main.MainActivity;
import com.dalleria.onepass.client.OnePassClientActivity;
import com.dalleria.onepass.common.OnePassUtils;
import com.dalleria.stubs.server.StubServer;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * A QR code that the MFA stand-in made, read by the scanner and handed back as IntentIntegrator's result to
 * MainActivity, starts the MFA operation it asks for: init device at the MFA server of the code, then the FIDO
 * client's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class QrScanResultTest {

    private StubServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aScannedRegistrationCodeStartsTheRegistrationAtTheMfaServerOfTheCode() throws Exception {
        // The QR code is fetched from this server, so it names this server's URLs and a
        // transaction it knows.
        server = StubServer.start(0);
        String qr;
        try (InputStream in = new URL(server.getUrl()
                + "/stub/transaction?type=reg&loginId=alice&siteId=site-1&svcId=svc-1").openStream()) {
            qr = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }

        // Firebase's own servers can't be had: its calls to them go to a closed port on loopback.
        System.setProperty("https.proxyHost", "127.0.0.1");
        // These properties hold for the whole JVM, and they are set before the provider below
        // starts Firebase.
        System.setProperty("https.proxyPort", "1");
        // Android creates the manifest's providers at process start; Firebase initializes in its own.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.dalleria.oneaccessex.firebaseinitprovider");
        // MainActivity stops in BaseActivity.onCreate (getSystemService("") gives no ConnectivityManager);
        // the scanner's result still comes back to that activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // With no device id stored yet, MfaOperation's constructor stops in OnePassUtils.getDeviceId, whose
        // Settings.Secure name is a hidden "" (null, then a NullPointerException): the id the app stores
        // itself (OnePassSettings.setDeviceId) stands in.
        OnePassUtils.storeDeviceId("device-1", controller.get());
        // create throws, but the controller still holds the activity instance, and the rest of the
        // test uses it.
        assertThrows(NullPointerException.class, controller::create);
        MainActivity activity = controller.get();
        // The scan button asks for the camera permission under a hidden name (BR.J("")), which
        // ActivityCompat.requestPermissions refuses, so the scanner does not open from the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A null view is passed: the permission request throws before any scanner is launched.
        assertThrows(IllegalArgumentException.class, () -> activity.onScanQrCodeButtonClick(null));

        // The scanner's result is delivered by hand, with the request code and extras that
        // IntentIntegrator reads.
        activity.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, qr));
        ShadowActivity.IntentForResult started = null;
        // Up to 250 rounds of 20 ms, about 5 seconds, for init device to answer and the FIDO
        // client to be started.
        for (int i = 0; i < 250 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivityForResult();
            Thread.sleep(20);
        }
        // The "reg" transaction makes MainActivity create the registration operation.
        assertEquals("com.dalleria.mfa.operation.MfaRegistration", activity.mfaOperation.getClass().getName());
        // the MFA server took the device up, and the registration went on to the FIDO client
        assertEquals(OnePassClientActivity.class.getName(), started.intent.getComponent().getClassName());
    }
}
