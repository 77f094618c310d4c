/*
 * Handles FIDO UAF client requests in two steps. process reads the intent: a discovery request is
 * answered at once with the ASM's authenticator AAIDs. A Reg, Auth or Dereg message is parsed,
 * matched to an authenticator, and sent to ASMManager as an ASM request tagged with a request
 * code. When the ASM answers, processResult is called with that code. It rebuilds a UAF response
 * from the header and final challenge that process left in static fields, sends it through
 * UAFClient, and clears those fields. A second process call before processResult overwrites that
 * shared state.
 */
package com.priretec.fido.client.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalleria.onepass.client.fido.uaf.asm.ASMManager;
import com.dalleria.onepass.client.fido.uaf.asm.api.ASMRequest;
import com.dalleria.onepass.client.fido.uaf.asm.api.ASMResponse;
import com.dalleria.onepass.client.fido.uaf.asm.api.AuthenticateIn;
import com.dalleria.onepass.client.fido.uaf.asm.api.AuthenticateOut;
import com.dalleria.onepass.client.fido.uaf.asm.api.DeregisterIn;
import com.dalleria.onepass.client.fido.uaf.asm.api.RegisterIn;
import com.dalleria.onepass.client.fido.uaf.asm.api.RegisterOut;
import com.dalleria.onepass.client.fido.uaf.asm.api.Request;
import com.dalleria.onepass.client.fido.uaf.constants.UAFIntentType;
import com.dalleria.onepass.client.fido.uaf.constants.UafIntentExtra;
import com.dalleria.onepass.client.fido.uaf.messages.AuthenticatorInfo;
import com.dalleria.onepass.client.fido.uaf.messages.DeregisterAuthenticator;
import com.dalleria.onepass.client.fido.uaf.messages.UAFMessage;
import com.priretec.fido.uaf.exception.ErrorCode;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.processor.AuthReq;
import com.priretec.fido.uaf.processor.DeregReq;
import com.priretec.fido.uaf.processor.RegReq;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FIDO UAF 클라이언트 처리: UAF 요청(Reg, Auth, Dereg)을 ASM 요청으로 바꾸어 ASMManager 로 보내고,
 * ASM 응답으로 UAF 응답 메시지를 만들어 UAFClient 로 돌려준다.
 */
public class UAFProcessor {

    /**
     * Request codes handed to ASMManager.process and expected back in processResult, where they
     * choose how the ASM response is parsed and built.
     */
    static final int REQUEST_REGISTER = 10;
    static final int REQUEST_AUTHENTICATE = 11;
    static final int REQUEST_DEREGISTER = 12;

    /**
     * Header of the request being processed and, for Reg and Auth, its final challenge parameters,
     * kept between process and processResult and cleared by reset.
     */
    private static JSONObject header;
    private static String fcParams;

    public static String decodeString(String s) {
        return s;
    }

    public static String decodeText(String s) {
        return s;
    }

    public static void reset() {
        header = null;
        fcParams = null;
    }

    /**
     * UAF 요청을 처리한다. 결과는 ASM 응답 후 processResult 에서 UAFClient 로 전달된다.
     */
    public static void process(Context context, Intent intent) throws UAFException, JSONException {
        Bundle extras = intent.getExtras();
        // Missing extras and a missing message both fail with UNKNOWN before any static state is
        // touched.
        if (extras == null) throw new UAFException(ErrorCode.UNKNOWN);
        // The intent type extra decides discovery; any other value, including none, is handled as
        // a UAF operation.
        if (UAFIntentType.DISCOVER.name().equals(extras.getString(UafIntentExtra.UAFIntentType.name()))) {
            discover(context);
            return;
        }
        String message = extras.getString(UafIntentExtra.message.name());
        String channelBindings = extras.getString(UafIntentExtra.channelBindings.name());
        String facetId = extras.getString(UafIntentExtra.origin.name());
        if (message == null) throw new UAFException(ErrorCode.UNKNOWN);

        String uafProtocol = UAFMessage.fromJson(message).getUafProtocolMessage();
        JSONArray requests = new JSONArray(uafProtocol);
        // Only the first entry of the UAF message array is used; it is rewrapped as a one-element
        // array for the parsers, so further entries are ignored.
        JSONObject request = requests.getJSONObject(0);
        // The header is stored before the op is checked, so it is replaced even when the request
        // is then rejected.
        header = request.getJSONObject("header");
        String op = header.getString("op");
        String single = new JSONArray().put(request).toString();

        try {
            if ("Reg".equals(op)) {
                RegReq regReq = new RegReq();
                regReq.parseRequest(single);
                regReq.setAuthInfos(ASMManager.getInfo());
                // first takes the first authenticator of the first matched set, and throws
                // NO_SUITABLE_AUTHENTICATOR when nothing matches.
                AuthenticatorInfo auth = first(regReq.matchAuthenticators(facetId, channelBindings));
                fcParams = regReq.getFcp();

                RegisterIn in = new RegisterIn();
                in.setAppID(regReq.getAppId());
                in.setUsername(regReq.getRegistrationRequest().getUsername());
                in.setFinalChallenge(fcParams);
                // The first attestation type the authenticator lists is the one requested.
                in.setAttestationType(auth.getAttestationTypes()[0]);
                ASMManager.process(asmRequest(Request.Register, auth, in), REQUEST_REGISTER);
            } else if ("Auth".equals(op)) {
                AuthReq authReq = new AuthReq();
                authReq.parseRequest(single);
                authReq.setAuthInfos(ASMManager.getInfo());
                AuthenticatorInfo auth = first(authReq.matchAuthenticators(facetId, channelBindings));
                fcParams = authReq.getFcp();

                AuthenticateIn in = new AuthenticateIn();
                in.setAppID(authReq.getAppId());
                in.setKeyIDs(auth.getKeyID());
                in.setFinalChallenge(fcParams);
                ASMManager.process(asmRequest(Request.Authenticate, auth, in), REQUEST_AUTHENTICATE);
            } else if ("Dereg".equals(op)) {
                DeregReq deregReq = new DeregReq();
                deregReq.parseRequest(single);
                AuthenticatorInfo[] infos = ASMManager.getInfo();
                // Deregistration goes to the first target whose AAID matches an ASM authenticator.
                // Only that one request is sent, and if no AAID matches, the call fails with
                // UNKNOWN.
                for (DeregisterAuthenticator target : deregReq.getValidatedAuthenticators()) {
                    for (AuthenticatorInfo info : infos) {
                        if (info.getAAID() != null && info.getAAID().equals(target.getAaid())) {
                            DeregisterIn in = new DeregisterIn();
                            in.setAppID(deregReq.getAppId());
                            in.setKeyID(target.getKeyID());
                            ASMManager.process(asmRequest(Request.Deregister, info, in), REQUEST_DEREGISTER);
                            return;
                        }
                    }
                }
                throw new UAFException(ErrorCode.UNKNOWN);
            } else {
                throw new UAFException(ErrorCode.UNKNOWN);
            }
        } catch (com.priretec.fido.uaf.exception.InvalidException e) {
            throw new UAFException(ErrorCode.UNKNOWN, e.getMessage());
        }
    }

    /**
     * ASM 의 인증장치 목록을 DiscoveryData 로 돌려준다.
     */
    private static void discover(Context context) throws JSONException {
        JSONArray authenticators = new JSONArray();
        // Each ASM authenticator contributes only its AAID to availableAuthenticators.
        for (AuthenticatorInfo info : ASMManager.getInfo()) {
            authenticators.put(new JSONObject().put("aaid", info.getAAID()));
        }
        Intent result = new Intent();
        result.putExtra(UafIntentExtra.UAFIntentType.name(), UAFIntentType.DISCOVER.name());
        result.putExtra(UafIntentExtra.errorCode.name(), ErrorCode.NO_ERROR);
        result.putExtra(UafIntentExtra.message.name(),
                new JSONObject().put("availableAuthenticators", authenticators).toString());
        // ASM state is cleared before the result is sent, as processResult also does.
        ASMManager.clear();
        UAFClient.getInstance(context).sendResult(result.getExtras(), Activity.RESULT_OK);
    }

    private static AuthenticatorInfo first(AuthenticatorInfo[][] matched) throws UAFException {
        // Covers a null or empty outer array and an empty first set; later sets are never
        // searched.
        if (matched == null || matched.length == 0 || matched[0].length == 0) {
            // 정책에 맞는 인증장치가 없음
            throw new UAFException(ErrorCode.NO_SUITABLE_AUTHENTICATOR);
        }
        return matched[0][0];
    }

    private static String asmRequest(Request type, AuthenticatorInfo auth, Object args) {
        ASMRequest request = new ASMRequest(null);
        request.setRequestType(type);
        request.setAuthenticatorIndex(auth.getAuthenticatorIndex());
        // The ASM version is set only when the authenticator lists at least one, and then the
        // first is used.
        if (auth.getAsmVersions() != null && auth.getAsmVersions().length > 0) {
            request.setAsmVersion(auth.getAsmVersions()[0]);
        }
        request.setArgs(args);
        return request.toJson();
    }

    /**
     * ASM 응답으로 UAF 응답 메시지를 만들어 UAFClient 로 보낸다.
     */
    public static void processResult(Context context, int requestCode, Intent intent) throws UAFException, JSONException {
        // Selects the expected response data class: RegisterOut for code 10, AuthenticateOut for
        // 11, and none for deregistration.
        String subDatatype = requestCode == REQUEST_REGISTER ? RegisterOut.class.getSimpleName()
                : requestCode == REQUEST_AUTHENTICATE ? AuthenticateOut.class.getSimpleName() : null;
        ASMResponse response = new ASMResponse(subDatatype);
        response.fromJson(intent.getStringExtra("message"));
        // A missing ASM status, or any status other than 0, ends with an exception carrying that
        // status or UNKNOWN; reset is not reached on this path, so header and fcParams stay set.
        if (response.getStatusCode() == null || response.getStatusCode() != 0) {
            throw new UAFException(response.getStatusCode() != null ? response.getStatusCode() : ErrorCode.UNKNOWN);
        }

        String uafResponse = "";
        // Deregistration answers with an empty message. Reg and Auth build a one-item UAF response
        // from the stored header, fcParams and the ASM assertion.
        if (requestCode != REQUEST_DEREGISTER) {
            String scheme;
            String assertion;
            // Any response data other than RegisterOut is read as AuthenticateOut.
            if (response.getResponseData() instanceof RegisterOut) {
                RegisterOut out = (RegisterOut) response.getResponseData();
                scheme = out.getAssertionScheme();
                assertion = out.getAssertion();
            } else {
                AuthenticateOut out = (AuthenticateOut) response.getResponseData();
                scheme = out.getAssertionScheme();
                assertion = out.getAssertion();
            }
            JSONObject item = new JSONObject();
            item.put("header", header);
            item.put("fcParams", fcParams);
            item.put("assertions", new JSONArray().put(new JSONObject()
                    .put("assertionScheme", scheme).put("assertion", assertion)));
            UAFMessage uafMessage = new UAFMessage();
            uafMessage.setUafProtocolMessage(new JSONArray().put(item).toString());
            uafResponse = uafMessage.toJson();
        }

        Intent result = new Intent();
        result.putExtra(UafIntentExtra.UAFIntentType.name(), UAFIntentType.UAF_OPERATION_RESULT.name());
        result.putExtra(UafIntentExtra.errorCode.name(), ErrorCode.NO_ERROR);
        result.putExtra(UafIntentExtra.message.name(), uafResponse);
        // State is cleared before sending, so the next process call starts without the previous
        // header or challenge.
        reset();
        ASMManager.clear();
        UAFClient.getInstance(context).sendResult(result.getExtras(), Activity.RESULT_OK);
    }
}
