package com.dalleria.mfa.operation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalleria.mfa.constants.MfaError;
import com.dalleria.mfa.operation.data.MfaRequestData;
import com.dalleria.onepass.common.OnePassUtils;
import com.dalleria.stubs.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** MfaOperation as MainActivity runs it, against the stand-in MFA and FIDO servers on loopback. */
@RunWith(RobolectricTestRunner.class)
public class MfaOperationTest {

    private StubServer server;
    private Activity activity;
    /**
     * Each listener call appends "<operation type> ok" or "<operation type> <error code>".
     * runUntilEnd stops at the first entry, so a run is expected to end exactly once.
     */
    private final List<String> ends = new ArrayList<>();

    private final MfaOperation.MfaOperationListener listener = new MfaOperation.MfaOperationListener() {
        @Override
        public void onSuccess(MfaOperation.OperationType operationType) {
            ends.add(operationType + " ok");
        }

        @Override
        public void onFailure(MfaOperation.OperationType operationType, int errorCode) {
            ends.add(operationType + " " + errorCode);
        }
    };

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The operations read the device id stored here. Without one, MfaOperation's constructor
        // stops in OnePassUtils.getDeviceId, as QrScanResultTest shows.
        OnePassUtils.storeDeviceId("device-1", activity);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Drives the main looper and builds each activity the operation starts for a result, so the
     * FIDO client's screen runs too. It gives up after 200 rounds of 25 ms, about 5 seconds, and
     * then ends is left empty for the assertion.
     */
    private void runUntilEnd() throws Exception {
        for (int i = 0; i < 200 && ends.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                // The activity class is taken from the started intent's component, so whichever
                // screen the operation names is the one built.
                Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), new Intent(started.intent)).setup();
            }
            // Server replies come back from other threads, so the pause lets them post before the
            // next idle.
            Thread.sleep(25);
        }
    }

    /**
     * Asks this server for a new transaction of the given type. The JSON it answers then carries
     * this server's URLs and a token it issued.
     */
    private MfaRequestData qr(String type) throws Exception {
        try (InputStream in = new URL(server.getUrl() + "/stub/transaction?type=" + type
                + "&loginId=alice&siteId=site-1&svcId=svc-1").openStream()) {
            return MfaRequestData.getInstance(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Init device, then the FIDO transaction: its job check stops at OnePassResultHandler2's hidden "" result
     * code, so the check's own code (0) comes back as the client's failure, is reported to the MFA server and
     * reaches the listener.
     */
    @Test
    public void aRegistrationFromTheServersQrCodeEndsOnTheListener() throws Exception {
        MfaOperation.getInstance(activity, qr("reg")).setMfaOperationListener(listener).execute();
        runUntilEnd();
        assertEquals(List.of("REGISTRATION 0"), ends);
    }

    /**
     * An authentication with a transaction token the MFA server never gave is refused at init device; the MFA
     * store keeps no user (its name is a hidden ""), so a deregistration ends on NO_REGISTERED_USER.
     */
    @Test
    public void aRefusedAuthenticationAndADeregistrationOfAnUnknownUserFail() throws Exception {
        // Built by hand rather than through qr(), so tr-0 and token-0 were never issued by the
        // server.
        MfaRequestData unknown = MfaRequestData.getInstance(new JSONObject().put("loginId", "alice")
                .put("mfaServerUrl", server.getUrl()).put("mfaSiteId", "site-1").put("topsUrl", server.getUrl())
                .put("siteId", "site-1").put("svcId", "svc-1").put("trId", "tr-0").put("trToken", "token-0").toString());
        new MfaAuthentication(activity, unknown).setMfaOperationListener(listener).execute();
        runUntilEnd();
        // the MFA server's own code for an unknown token
        assertEquals(List.of("AUTHENTICATION 404"), ends);
        ends.clear();
        // ends was cleared above, so this assertion sees only the deregistration's end.
        MfaOperation.getInstance(activity, MfaOperation.OperationType.DEREGISTRATION).setServerUrl(server.getUrl())
                .setUserId("alice").setSiteId("site-1").setMfaOperationListener(listener).execute();
        runUntilEnd();
        assertEquals(List.of("DEREGISTRATION " + MfaError.NO_REGISTERED_USER.getResultCode()), ends);
    }
}
