/*
 * Starts OnePassManager transactions from a Robolectric activity, launches the
 * OPBackgroundActivity intent that was started for result, and polls the main looper until results
 * reach a Handler. That Handler stores each message's data under its what. One test sets allowed
 * authenticators and an AAID count and reads the discovery result stored under what 2. The other
 * points the manager at a local StubServer and reads the result under the request code.
 */
package com.dalleria.touchen.onepass.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.dalleria.onepass.client.OnePassSettings;
import com.dalleria.onepass.common.OnePassUtils;
import com.dalleria.onepass.oms.TestAuthenticator;
import com.dalleria.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older entry points: a request goes through OPBackgroundActivity and its result reaches the app's handler. */
@RunWith(RobolectricTestRunner.class)
public class OnePassManagerTest {

    /**
     * Keyed by message.what, so a later message with the same what replaces the earlier one.
     */
    private final SparseArray<Bundle> results = new SparseArray<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) { results.put(msg.what, msg.getData()); }
    };

    @After
    public void tearDown() {
        // OnePassSettings.getInstance is shared, so the allowed list is set back to null for the
        // next test.
        OnePassSettings.getInstance().setAllowedAuthenticators(null);
    }

    private void startInBackground(String topsUrl, int aaidCount, int requestCode) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        OnePassUtils.storeDeviceId("device-1", caller);
        OnePassManager manager = new OnePassManager(caller, handler);
        manager.setTopsUrl(topsUrl);
        manager.setAllowedAaidCount(aaidCount);
        // Both tests expect 1200 straight back from startTransaction, and the real result arrives
        // later on the handler.
        assertEquals(1200, manager.startTransaction("tr-unknown", requestCode));
        // Robolectric only records the started intent, so it is taken from the caller's shadow and
        // the background activity is built and set up from it.
        Robolectric.buildActivity(OPBackgroundActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent).setup();
        // Waits up to 100 rounds of 50 ms and idles the looper each round. Two results are
        // expected when an AAID count is set and one otherwise, and the loop stops as soon as that
        // many are stored.
        for (int i = 0; i < 100 && results.size() < (aaidCount > 0 ? 2 : 1); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** setAllowedAaidCount's request gets, through the discovery, which allowed AAIDs the device's authenticators have. */
    @Test
    public void allowedAaidCountReturnsTheDevicesSupportedAaids() throws Exception {
        TestAuthenticator.reset();
        TestAuthenticator.install(RuntimeEnvironment.getApplication());
        // The first allowed AAID is not installed, so only TestAuthenticator.AAID should be
        // reported and the count should be 1.
        OnePassSettings.getInstance().setAllowedAuthenticators(new String[]{"9999#0001", TestAuthenticator.AAID});

        startInBackground(null, 2, 7);

        Bundle discovery = results.get(2);
        assertEquals(1200, discovery.getInt("resultCode"));
        assertTrue(discovery.getBoolean("issupporteddevice"));
        assertEquals(1, discovery.getInt("allowedaaidcount"));
        assertArrayEquals(new String[]{TestAuthenticator.AAID}, discovery.getStringArray("supportedaaids"));
    }

    /** startTransaction's job check of a transaction the server does not know ends on the handler with its code. */
    @Test
    public void startTransactionOfAnUnknownTransactionReturnsTheServersCode() throws Exception {
        // Port 0 lets the stub server pick a free port, and getUrl hands it to the manager.
        StubServer server = StubServer.start(0);
        try {
            startInBackground(server.getUrl(), 0, 7);
            assertEquals(404, results.get(7).getInt("resultCode"));
        } finally {
            server.stop();
        }
    }
}
