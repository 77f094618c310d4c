/*
 * Runs RaonHttpRequest against a JDK HttpServer on a free local port. The server records each
 * request's method and body, and it answers one fixed path with a JSON body and a jsonWebToken
 * header. The async form posts a Bundle to the caller Handler on the main looper, so awaitAnswer
 * idles that looper until an answer arrives. The callback form is awaited with a latch instead.
 * The cases are a successful post, a refused connection, a 404 from an unknown path, and the
 * callback's body, channel bindings and token.
 */
package com.dalleria.onepass.raonhttps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalleria.onepass.client.constants.OnePassError;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The requests to the server on a local test server: the async form answers on the caller's Handler with
 * the Bundle keys its callers (OnePassResultHandler2, RegistrationResponseHandler) read.
 */
@RunWith(RobolectricTestRunner.class)
public class RaonHttpRequestTest {

    /**
     * Bound to port 0 so the system picks a free port, and each test reads the port back from
     * getAddress.
     */
    private HttpServer server;
    private final List<String> received = new ArrayList<>();
    private final List<Bundle> answers = new ArrayList<>();
    private final Handler caller = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            answers.add(msg.getData());
        }
    };

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path has a handler, so any other path, such as /none below, gets the server's
        // own 404.
        server.createContext("/interfDeviceBiz/processRequest.do", exchange -> {
            received.add(exchange.getRequestMethod() + " " + read(exchange.getRequestBody()));
            byte[] reply = "{\"resultCode\":\"000\",\"resultMsg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            // The token is sent as a response header, and the assertions expect the client to hand
            // it on as jsonWebToken.
            exchange.getResponseHeaders().add("jsonWebToken", "jwt-1");
            // Giving the exact body length makes the reply a fixed-length body rather than a
            // chunked one.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void asyncRequestAnswersOnHandlerWithCommandAndData() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/interfDeviceBiz/processRequest.do";

        // the call form of OnePassManager.sendDeviceInfoUpdate: command id, then the body
        RaonHttpRequest.executeRequestAsync(url, "bizRegPush", "{\"command\":\"deviceInfoReg\"}", caller);
        Bundle answer = awaitAnswer();

        // The body arrives unchanged and as a POST, although the call names no method.
        assertEquals("[POST {\"command\":\"deviceInfoReg\"}]", received.toString());
        assertTrue(answer.getBoolean("RESULT"));
        assertEquals("bizRegPush", answer.getString("COMMAND_ID"));
        assertEquals("{\"resultCode\":\"000\",\"resultMsg\":\"ok\"}", answer.getString("DATA"));
        assertEquals("jwt-1", answer.getString("jsonWebToken"));
    }

    @Test
    public void refusedConnectionAndHttpErrorAreReportedAsErrors() throws Exception {
        int closedPort;
        // The port is taken and released at once, so nothing should be listening on it and the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        RaonHttpRequest.executeRequestAsync("http://127.0.0.1:" + closedPort + "/x", "trResultConfirm", "{}", caller);
        Bundle refused = awaitAnswer();

        assertFalse(refused.getBoolean("RESULT"));
        assertEquals("trResultConfirm", refused.getString("COMMAND_ID"));
        // A failed connection is reported as OnePassError.HTTP_ERROR, while the HTTP error below
        // reports the status itself, 404, as ERRORCODE.
        assertEquals(OnePassError.HTTP_ERROR.getCode(), refused.getInt("ERRORCODE"));

        // Cleared because awaitAnswer requires exactly one answer in the list.
        answers.clear();
        RaonHttpRequest.executeRequestAsync("http://127.0.0.1:" + server.getAddress().getPort() + "/none", "bizRegPush", "{}", caller);
        Bundle notFound = awaitAnswer();

        assertFalse(notFound.getBoolean("RESULT"));
        assertEquals(404, notFound.getInt("ERRORCODE"));
    }

    @Test
    public void callbackRequestGivesBodyAndChannelBindings() throws Exception {
        final List<String> results = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        IRaonHTTPCallback callback = new IRaonHTTPCallback() {
            @Override
            public void onSuccess(String body, String channelBindings, String jsonWebToken) {
                results.add(body + " " + channelBindings + " " + jsonWebToken);
                done.countDown();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                results.add("error " + errorCode);
                done.countDown();
            }
        };
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/interfDeviceBiz/processRequest.do";

        // the call form of OPRegister.executeRegist (no TLS: empty channel bindings)
        RaonHttpRequest.executeRequest(null, url, 1, "{\"op\":\"Reg\"}", callback);

        // Waits up to 10 seconds for onSuccess or onError, since both count the latch down; a
        // timeout fails this assertion.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("[POST {\"op\":\"Reg\"}]", received.toString());
        // onSuccess joins body, channel bindings and token with spaces, so the expected text is
        // the reply JSON, then {}, then jwt-1.
        assertEquals("[{\"resultCode\":\"000\",\"resultMsg\":\"ok\"} {} jwt-1]", results.toString());
    }

    private Bundle awaitAnswer() throws InterruptedException {
        // Polls every 10 ms for at most 10 seconds and idles the main looper each time so the
        // posted message is handled. Afterwards exactly one answer must be present, so a late or
        // duplicate answer fails.
        long end = System.currentTimeMillis() + 10000;
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // read returns -1 at end of stream and never 0 for a non-empty buffer, so the loop ends
        // only when the body is fully read.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
