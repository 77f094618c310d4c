/*
 * Starts a loopback HTTP server that answers the site-info path with a fixed one-site JSON reply
 * and records what it received. The first test sends a MfaRequestSiteInfo through a real Volley
 * queue, waits for the listener, and then checks both the parsed response and the method, content
 * type and body that were posted. The second test checks that the builder refuses a request with
 * no package name.
 */
package com.dalleria.mfa.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalleria.mfa.exception.MfaException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** The site list request that the MFA server answers, sent through Volley to a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class MfaRequestSiteInfoTest {

    private HttpServer server;
    /**
     * Written by the server's handler thread and read by the test thread, so it is held in an
     * AtomicReference.
     */
    private final AtomicReference<String> received = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the test reads back through
        // getAddress().getPort(); a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/interf/device/siteInfo", exchange -> {
            // Method, content type and body are joined with spaces into one string, so the test
            // can check the prefix and then parse the JSON from the first '{'.
            received.set(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = ("{\"resultCode\":\"000\",\"resultMsg\":\"ok\",\"resultData\":"
                    + "[{\"siteId\":\"site-1\",\"siteName\":\"One\",\"siteIcon\":\"data:image/png;base64,AA==\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
            // The reply's byte length is sent as a fixed content length, and closing the response
            // stream ends the exchange.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void theSitesOfTheServerArePostedForAndRead() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RequestQueue queue = Volley.newRequestQueue(context);
        AtomicReference<MfaResponseSiteInfo> answer = new AtomicReference<>();
        queue.add(new MfaRequestSiteInfo.Builder()
                .setUrl("http://127.0.0.1:" + server.getAddress().getPort())
                .setAppPkgName(context.getPackageName()).setSiteInfoHash("hash/=")
                .setResponseListener(answer::set)
                .build());
        // Volley does the network work on its own threads but delivers to the listener through the
        // main looper, which Robolectric only runs when idled. The loop sleeps and idles up to 500
        // times, about 5 seconds, until an answer arrives.
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Stops the queue's dispatcher threads so they do not outlive the test.
        queue.stop();

        MfaResponseSiteInfo response = answer.get();
        assertNotNull(response);
        assertTrue(response.isSuccessful());
        assertEquals("site-1", response.getResultData()[0].getSiteId());
        assertEquals("One", response.getResultData()[0].getSiteName());
        String request = received.get();
        assertTrue(request, request.startsWith("POST application/json;charset=UTF-8 "));
        // The content type holds no brace, so the body's JSON starts at the first '{'.
        JsonObject body = JsonParser.parseString(request.substring(request.indexOf('{'))).getAsJsonObject();
        assertEquals(context.getPackageName(), body.get("appPkgName").getAsString());
        assertEquals("hash/=", body.get("siteInfoHash").getAsString()); // sent without HTML escaping
    }

    @Test
    public void aRequestWithoutThePackageNameIsRefused() {
        // Only the URL is set, so build itself throws, before any request is queued.
        assertThrows(MfaException.class, () -> new MfaRequestSiteInfo.Builder().setUrl("http://127.0.0.1:1").build());
    }
}
