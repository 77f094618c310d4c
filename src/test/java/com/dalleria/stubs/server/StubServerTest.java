package com.dalleria.stubs.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalleria.mfa.api.MfaRequestInitDevice;
import com.dalleria.mfa.api.MfaRequestSiteInfo;
import com.dalleria.mfa.api.MfaResponse;
import com.dalleria.mfa.api.MfaResponseSiteInfo;
import com.dalleria.mfa.constants.ServerError;
import com.dalleria.mfa.constants.UafAuthenticator;
import com.dalleria.mfa.operation.data.MfaRequestData;
import com.dalleria.onepass.client.fido.uaf.messages.AuthenticationRequest;
import com.dalleria.onepass.client.fido.uaf.messages.FinalChallengeParams;
import com.dalleria.onepass.client.fido.uaf.messages.GetUAFRequest;
import com.dalleria.onepass.client.fido.uaf.messages.RegistrationRequest;
import com.dalleria.onepass.client.fido.uaf.messages.ReturnUAFRequest;
import com.dalleria.onepass.client.fido.uaf.messages.SendUAFResponse;
import com.dalleria.onepass.client.fido.uaf.messages.ServerResponse;
import com.dalleria.onepass.client.fido.uaf.messages.UAFMessage;
import com.dalleria.onepass.client.server.api.data.RpContext;
import com.dalleria.onepass.client.server.api.data.UAFContext;
import com.dalleria.onepass.common.OnePassResultParser;
import com.dalleria.onepass.context.JobListContext;
import com.dalleria.onepass.raonhttps.IRaonHTTPCallback;
import com.dalleria.onepass.raonhttps.RaonHttpRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import etri.fido.common.Registry;

/** The stand-in MFA and FIDO servers on a free loopback port, answering the app's own request classes. */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {

    private static final String FACET = "android:apk-key-hash:test";
    private static final String AAID = "0000#0001";

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theQrDataOpensAnMfaTransactionThatOneDeviceTakesUp() throws Exception {
        MfaRequestData qr = MfaRequestData.getInstance(get("type=reg&loginId=alice&siteId=site-1&svcId=svc-1&siteNm=Site+One"));
        assertEquals(server.getUrl(), qr.getMfaServerUrl());
        assertEquals(server.getUrl(), qr.getTopsUrl());
        Context context = RuntimeEnvironment.getApplication();
        RequestQueue queue = Volley.newRequestQueue(context);

        AtomicReference<MfaResponse> init = new AtomicReference<>();
        MfaResponse taken = send(queue, init, new MfaRequestInitDevice.Builder().setUrl(qr.getMfaServerUrl())
                .setTrToken(qr.getTrToken()).setAppId(context.getPackageName()).setDeviceId("device-1")
                .setResponseListener(init::set).build());
        AtomicReference<MfaResponse> other = new AtomicReference<>();
        MfaResponse refused = send(queue, other, new MfaRequestInitDevice.Builder().setUrl(qr.getMfaServerUrl())
                .setTrToken(qr.getTrToken()).setAppId(context.getPackageName()).setDeviceId("device-2")
                .setResponseListener(other::set).build());
        AtomicReference<MfaResponseSiteInfo> sites = new AtomicReference<>();
        send(queue, sites, new MfaRequestSiteInfo.Builder().setUrl(qr.getMfaServerUrl())
                .setAppPkgName(context.getPackageName()).setResponseListener(sites::set).build());
        queue.stop();

        assertTrue(taken.isSuccessful());
        assertFalse(refused.isSuccessful());
        assertTrue(sites.get().isSuccessful());
        assertEquals("site-1", sites.get().getResultData()[0].getSiteId());
        assertEquals("Site One", sites.get().getResultData()[0].getSiteName());
    }

    @Test
    public void theUafRequestOfATransactionAnswersRaonHttpRequest() throws Exception {
        MfaRequestData qr = MfaRequestData.getInstance(get("type=reg&loginId=alice&siteId=site-1&svcId=svc-1"));
        AtomicReference<String> body = new AtomicReference<>();
        CountDownLatch answered = new CountDownLatch(1);
        RaonHttpRequest.executeRequest(RuntimeEnvironment.getApplication(),
                qr.getTopsUrl() + "/fido/deviceUaf/processUafRequest.do", 1, getUafRequest("Reg", qr.getTrId()),
                new IRaonHTTPCallback() {
                    @Override
                    public void onSuccess(String b, String channelBindings, String jsonWebToken) {
                        body.set(b);
                        answered.countDown();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        body.set(errorCode + " " + errorMsg);
                        answered.countDown();
                    }
                });
        assertTrue(answered.await(5, TimeUnit.SECONDS));

        ReturnUAFRequest reply = ReturnUAFRequest.fromJson(body.get());
        assertEquals(1200L, reply.getStatusCode());
        RegistrationRequest request = new RegistrationRequest();
        request.fromJson(UAFMessage.fromJson(reply.getUafRequest()).getUafProtocolMessage());
        request.validate();
        assertEquals("alice", request.getUsername());
        assertEquals(FACET, request.getHeader().getAppID());
        // the policy names the app's AAIDs (hidden strings: all "" at run time)
        Set<String> aaids = new LinkedHashSet<>();
        for (UafAuthenticator authenticator : UafAuthenticator.values()) {
            aaids.add(authenticator.getAaid());
        }
        assertArrayEquals(aaids.toArray(), request.getPolicy().getAcceptedAaids());
    }

    @Test
    public void theJobCheckNamesTheJobOfTheTransaction() throws Exception {
        MfaRequestData qr = MfaRequestData.getInstance(get("type=reg&loginId=dave&siteId=site-1&svcId=svc-1"));
        JobListContext check = new JobListContext();
        check.setTrId(qr.getTrId());
        check.setUserId("dave");

        OnePassResultParser parsed = OnePassResultParser.parse(post("/interfDeviceBiz/processRequest.do", check.toJSON()),
                RuntimeEnvironment.getApplication());
        assertEquals(0, parsed.getResultCode());
        assertEquals("dave", parsed.getUserID());
        assertEquals("site-1", parsed.getSiteId());
        assertEquals("Reg", parsed.getSubJobList()[0].getJob());
    }

    @Test
    public void aRegistrationSigningAnotherFinalChallengeIsRefused() throws Exception {
        KeyPair key = p256();
        MfaRequestData qr = MfaRequestData.getInstance(get("type=reg&loginId=bob&siteId=site-1&svcId=svc-1"));
        JsonObject request = uafRequest("Reg", qr.getTrId());
        String fcParams = fcParams(request.get("challenge").getAsString() + "x");

        assertEquals(1401, sendUafResponse(request, fcParams, regAssertion(key, fcParams)).getStatusCode());
        // the challenge served that one answer
        fcParams = fcParams(request.get("challenge").getAsString());
        assertEquals(1491, sendUafResponse(request, fcParams, regAssertion(key, fcParams)).getStatusCode());
    }

    @Test
    public void anAuthenticationIsVerifiedWithTheRegisteredKeyAndCounter() throws Exception {
        KeyPair key = p256();
        JsonObject request = uafRequest("Reg", MfaRequestData.getInstance(get("type=reg&loginId=carol&siteId=site-1&svcId=svc-1")).getTrId());
        String fcParams = fcParams(request.get("challenge").getAsString());
        assertEquals(1200, sendUafResponse(request, fcParams, regAssertion(key, fcParams)).getStatusCode());

        request = uafRequest("Auth", MfaRequestData.getInstance(get("type=auth&loginId=carol&siteId=site-1&svcId=svc-1")).getTrId());
        AuthenticationRequest authRequest = new AuthenticationRequest();
        authRequest.fromJson("[" + request + "]");
        assertArrayEquals(new String[]{AAID}, authRequest.getPolicy().getAcceptedAaids());
        fcParams = fcParams(request.get("challenge").getAsString());
        assertEquals(1401, sendUafResponse(request, fcParams, authAssertion(p256(), fcParams, 1)).getStatusCode());

        request = uafRequest("Auth", MfaRequestData.getInstance(get("type=auth&loginId=carol&siteId=site-1&svcId=svc-1")).getTrId());
        fcParams = fcParams(request.get("challenge").getAsString());
        ServerResponse accepted = sendUafResponse(request, fcParams, authAssertion(key, fcParams, 1));
        assertEquals(1200, accepted.getStatusCode());
        assertNotNull(accepted.getSessionKey());

        request = uafRequest("Auth", MfaRequestData.getInstance(get("type=auth&loginId=carol&siteId=site-1&svcId=svc-1")).getTrId());
        fcParams = fcParams(request.get("challenge").getAsString());
        assertEquals(1401, sendUafResponse(request, fcParams, authAssertion(key, fcParams, 1)).getStatusCode());

        // a deregistration hands out the key and drops it
        request = uafRequest("Dereg", MfaRequestData.getInstance(get("type=dereg&loginId=carol&siteId=site-1&svcId=svc-1")).getTrId());
        assertEquals(AAID, request.getAsJsonArray("authenticators").get(0).getAsJsonObject().get("aaid").getAsString());
        JsonObject refused = JsonParser.parseString(get("type=auth&loginId=carol&siteId=site-1&svcId=svc-1")).getAsJsonObject();
        assertEquals(String.valueOf(ServerError.ONEPASS_SERVER_ERROR_UNREGISTERED_USER), refused.get("resultCode").getAsString());
    }

    private <T> T send(RequestQueue queue, AtomicReference<T> answer, Request<?> request) throws InterruptedException {
        queue.add(request);
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.get();
    }

    private String getUafRequest(String op, String trId) {
        GetUAFRequest request = new GetUAFRequest();
        request.setOp(op);
        UAFContext context = new UAFContext();
        context.setRpContext(new RpContext.Builder().setTrID(trId).setDeviceId("device-1").setFacetId(FACET).build().toJson());
        request.setContext(context.toJson());
        return request.toJson();
    }

    /** The UAF request (the first message of its protocol message) handed out for the transaction. */
    private JsonObject uafRequest(String op, String trId) throws Exception {
        ReturnUAFRequest reply = ReturnUAFRequest.fromJson(post("/fido/deviceUaf/processUafRequest.do", getUafRequest(op, trId)));
        assertEquals(1200L, reply.getStatusCode());
        String message = UAFMessage.fromJson(reply.getUafRequest()).getUafProtocolMessage();
        return JsonParser.parseString(message).getAsJsonArray().get(0).getAsJsonObject();
    }

    private static String fcParams(String challenge) {
        FinalChallengeParams params = new FinalChallengeParams();
        params.setAppID(FACET);
        params.setChallenge(challenge);
        params.setFacetID(FACET);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(params.toJson().getBytes(StandardCharsets.UTF_8));
    }

    private ServerResponse sendUafResponse(JsonObject request, String fcParams, byte[] assertion) throws Exception {
        JsonObject signed = new JsonObject();
        signed.addProperty("assertionScheme", "UAFV1TLV");
        signed.addProperty("assertion", Base64.getUrlEncoder().withoutPadding().encodeToString(assertion));
        JsonArray assertions = new JsonArray();
        assertions.add(signed);
        JsonObject response = new JsonObject();
        response.add("header", request.get("header"));
        response.addProperty("fcParams", fcParams);
        response.add("assertions", assertions);
        JsonArray message = new JsonArray();
        message.add(response);
        SendUAFResponse send = new SendUAFResponse();
        send.setUafResponse(message.toString());
        return ServerResponse.fromJson(post("/fido/deviceUaf/processUafResponse.do", send.toJson()));
    }

    /** A surrogate registration assertion: EC key (DER), ECDSA DER signature, counters 0. */
    private static byte[] regAssertion(KeyPair key, String fcParams) throws Exception {
        byte[] krd = tlv(Registry.Tag_UAFV1_KRD, tlv(Registry.Tag_AAID, AAID.getBytes()),
                tlv(Registry.Tag_Assertion_Info, new byte[]{1, 0, 1, 2, 0, 1, 1}),
                tlv(Registry.Tag_Final_Challenge, sha256(fcParams)), tlv(Registry.Tag_KeyId, "key-1".getBytes()),
                tlv(Registry.Tag_Counters, new byte[8]), tlv(Registry.Tag_Pub_Key, key.getPublic().getEncoded()));
        return tlv(Registry.Tag_UAFV1_Reg_Assertion, krd,
                tlv(Registry.Tag_Attestation_Basic_Surrogate, tlv(Registry.Tag_Signature, sign(key, krd))));
    }

    private static byte[] authAssertion(KeyPair key, String fcParams, int counter) throws Exception {
        byte[] signedData = tlv(Registry.Tag_UAFV1_Signed_Data, tlv(Registry.Tag_AAID, AAID.getBytes()),
                tlv(Registry.Tag_Assertion_Info, new byte[]{1, 0, 1, 2, 0}), tlv(Registry.Tag_Authenticator_Nonce, new byte[8]),
                tlv(Registry.Tag_Final_Challenge, sha256(fcParams)), tlv(Registry.Tag_KeyId, "key-1".getBytes()),
                tlv(Registry.Tag_Counters, new byte[]{(byte) counter, 0, 0, 0}));
        return tlv(Registry.Tag_UAFV1_Auth_Assertion, signedData, tlv(Registry.Tag_Signature, sign(key, signedData)));
    }

    private static byte[] tlv(short tag, byte[]... values) {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        for (byte[] v : values) {
            value.write(v, 0, v.length);
        }
        int length = value.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) tag, (byte) (tag >> 8), (byte) length, (byte) (length >> 8)}, 0, 4);
        out.write(value.toByteArray(), 0, length);
        return out.toByteArray();
    }

    private static byte[] sign(KeyPair key, byte[] data) throws Exception {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(key.getPrivate());
        signature.update(data);
        return signature.sign();
    }

    private static byte[] sha256(String s) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
    }

    private static KeyPair p256() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    /** The QR/push JSON of a fresh transaction. */
    private String get(String query) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "/stub/transaction?" + query).openConnection();
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private String post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
