package com.dalleria.onepass.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalleria.onepass.client.constants.OnePassError;
import com.dalleria.onepass.data.OnePassErrorResponse;
import com.dalleria.onepass.data.OnePassResponse;
import com.dalleria.onepass.structs.InfoJob;
import com.dalleria.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientPipelineTest {

    private OnePassErrorResponse failure;
    private OnePassResponse success;

    private final OnePassRequest.ResponseListener listener = new OnePassRequest.ResponseListener() {
        @Override
        public void onSuccess(OnePassResponse response) { success = response; }

        @Override
        public void onFailure(OnePassErrorResponse response) { failure = response; }
    };

    /** A handler that keeps the RESULT of each message it is sent. */
    private static Handler collectResults(List<Integer> results) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) { results.add(msg.getData().getInt("RESULT")); }
        };
    }

    /** The registration service request to a server that refuses the connection ends on onFailure. */
    @Test
    public void registrationFailsWhenServerRefuses() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // the device id comes from a setting read under a hidden "" name: the app's own stored id stands in
        com.dalleria.onepass.common.OnePassUtils.storeDeviceId("device-1", caller);
        OnePassRequest request = new OnePassRequest.Builder(OnePassRequest.Method.DEFAULT)
                .setOperation(OnePassRequest.Operation.REGISTRATION)
                .setServerUrl("http://127.0.0.1:" + port)
                .setUserId("user1")
                .setSiteId("site1")
                .setServiceId("svc1")
                .setResponseListener(listener)
                .build();

        new OnePassClient().execute(caller, request, 193);

        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(OnePassClientActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(193, started.requestCode);

        Robolectric.buildActivity(OnePassClientActivity.class, new Intent(started.intent)).setup();
        for (int i = 0; i < 100 && failure == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNull(success);
        assertEquals(OnePassError.HTTP_ERROR.getCode(), failure.getErrorCode());
    }

    /**
     * A deregistration's service request reaches the stand-in server, whose refusal of a user it never registered
     * (200108, which the settings screen reads as already gone) comes back on onFailure. (A registration would
     * stop later, at OnePassResultHandler2's hidden "" compare of the job check's result.)
     */
    @Test
    public void deregistrationOfAnUnknownUserIsRefusedByTheServer() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            com.dalleria.onepass.common.OnePassUtils.storeDeviceId("device-1", caller);
            new OnePassClient().execute(caller, new OnePassRequest.Builder(OnePassRequest.Method.DEFAULT)
                    .setOperation(OnePassRequest.Operation.DEREGISTRATION).setServerUrl(server.getUrl())
                    .setUserId("user1").setSiteId("site1").setServiceId("svc1").setResponseListener(listener).build(), 193);
            Robolectric.buildActivity(OnePassClientActivity.class,
                    new Intent(shadowOf(caller).getNextStartedActivityForResult().intent)).setup();
            for (int i = 0; i < 100 && failure == null && success == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNull(success);
            assertEquals(200108, failure.getErrorCode());
        } finally {
            server.stop();
        }
    }

    /** A service transaction's confirmation whose body is not JSON ends on onFailure, not in a crash. */
    @Test
    public void aConfirmationThatIsNotJsonEndsOnFailure() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        OnePassResultHandler owner = new OnePassResultHandler(caller, null, 193);
        Message reply = Message.obtain();
        reply.getData().putBoolean("RESULT", true);
        reply.getData().putString("DATA", "<html>Service Unavailable</html>");

        new RegistrationResponseHandler(owner, Looper.getMainLooper(), listener, null).handleMessage(reply);
        assertNull(success);
        assertEquals(OnePassError.UNKNOWN_CLIENT_ERROR.getCode(), failure.getErrorCode());
    }

    /** A refusal that carries no request content still ends as the server's error. */
    @Test
    public void aRefusalWithoutRequestContentIsDeliveredAsTheServersError() {
        List<Integer> results = new ArrayList<>();
        Handler resultHandler = collectResults(results);
        OPDeregister deregister = new OPDeregister(RuntimeEnvironment.getApplication(), "tr1", "device-1", resultHandler);

        new UafRequestCallback2(deregister).onSuccess("{\"statusCode\":1498}", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(1498), results);
    }

    /** A FIDO client result that is OK but carries no data still ends each operation, as an undefined error. */
    @Test
    public void anOkClientResultWithoutDataEndsEachOperation() {
        List<Integer> results = new ArrayList<>();
        Handler resultHandler = collectResults(results);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new OPRegister(caller, "tr1", "device-1", resultHandler).onResult(3501, Activity.RESULT_OK, null);
        OPAuthentication authentication = new OPAuthentication(caller, "tr1", "user1", "device-1", resultHandler);
        authentication.job = new InfoJob();
        authentication.onResult(3502, Activity.RESULT_OK, null);
        new OPDeregister(caller, "tr1", "device-1", resultHandler).onResult(3503, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        int undefined = OnePassError.UNDEFINED_ERROR.getCode();
        assertEquals(Arrays.asList(undefined, undefined, undefined), results);
    }
}
