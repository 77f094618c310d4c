package com.dalleria.oneaccessex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalleria.mfa.operation.data.MfaRequestData;
import com.dalleria.oneaccessex.main.MainActivity;
import com.dalleria.onepass.common.OnePassUtils;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A QR code read by the scanner, handed back as IntentIntegrator's result to MainActivity, starts
 * the MFA operation it asks for, which turns first to the MFA server named in the code (a server on
 * loopback here).
 */
@RunWith(RobolectricTestRunner.class)
public class QrScanResultTest {

    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    private String mfaServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            byte[] body = "{\"resultCode\":\"999\",\"resultMsg\":\"refused\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void aScannedRegistrationCodeStartsTheRegistrationAtTheMfaServerOfTheCode() throws Exception {
        String qr = new JSONObject().put("bizReqType", MfaRequestData.PARAMETER_BIZ_REQ_TYPE_VALUE_REG)
                .put("loginId", "alice").put("mfaServerUrl", mfaServer()).put("mfaSiteId", "site-1")
                .put("topsUrl", "http://127.0.0.1:1").put("siteId", "op-site").put("svcId", "op-svc")
                .put("trId", "tr-1").put("trToken", "token-1").toString();

        // Firebase's own servers can't be had: its calls to them go to a closed port on loopback.
        System.setProperty("https.proxyHost", "127.0.0.1");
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
        assertThrows(NullPointerException.class, controller::create);
        MainActivity activity = controller.get();
        // The scan button asks for the camera permission under a hidden name (BR.J("")), which
        // ActivityCompat.requestPermissions refuses, so the scanner does not open from the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertThrows(IllegalArgumentException.class, () -> activity.onScanQrCodeButtonClick(null));

        activity.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, qr));
        for (int i = 0; i < 250 && requests.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(activity.mfaOperation instanceof com.dalleria.mfa.operation.MfaOperation);
        assertEquals("com.dalleria.mfa.operation.MfaRegistration", activity.mfaOperation.getClass().getName());
        assertEquals(List.of("POST /interf/device/init/token-1"), requests);
    }
}
