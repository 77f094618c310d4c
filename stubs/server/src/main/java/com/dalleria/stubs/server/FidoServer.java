/*
 * An in-memory stub of the FIDO UAF server: processRequest opens a transaction under a random
 * trId, processUafRequest hands out a challenge for that transaction's job, processUafResponse
 * uses that challenge once to check the assertions and then stores the new keys or moves the sign
 * counters, and confirmResult reports the outcome to the holder of the session key. Transactions,
 * keys per site and login id, local failure counts and lock dates live in four maps that last only
 * as long as the instance.
 */
package com.dalleria.stubs.server;

import com.dalleria.mfa.constants.ServerError;
import com.dalleria.mfa.constants.UafAuthenticator;
import com.dalleria.onepass.client.fido.uaf.constants.Operation;
import com.dalleria.onepass.common.constants.OnePassServerProtocol;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.priretec.fido.uaf.auth.assertion.AuthAssertion;
import com.priretec.fido.uaf.auth.assertion.RegAssertion;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import etri.fido.auth.assertion.AuthAssertionDecoder;
import etri.fido.auth.assertion.RegAssertionDecoder;
import etri.fido.auth.common.AuthException;
import etri.fido.auth.crypto.SignatureVerifier;
import etri.fido.auth.utility.TLVHelper;
import etri.fido.common.Registry;

/**
 * Replaces the FIDO (UAF) server the app talks to at topsUrl, which can't be had here: the service
 * requests that open a transaction, the job check, the UAF request/response pair and the result
 * reports, in memory. Keys are kept per site and login id.
 */
final class FidoServer implements OnePassServerProtocol {

    static final int UAF_OK = 1200;
    static final int UAF_BAD_REQUEST = 1400;
    static final int UAF_UNAUTHORIZED = 1401;
    static final int UAF_NOT_FOUND = 1404;
    static final int UAF_UNKNOWN_KEY_ID = 1481;
    static final int UAF_REQUEST_INVALID = 1491;

    static final String BAD_REQUEST = "400";
    static final String UNKNOWN_TRANSACTION = "404";
    static final int LOCAL_FAIL_ALLOW_COUNT = 5;

    static final int WAITING = 0;
    static final int DONE = 1;
    static final int FAILED = 2;

    static final class Transaction {
        final String trId;
        final Operation job;
        final String siteId;
        final String svcId;
        final String svcTrId;
        final String loginId;
        final String verifyType;
        final String tranData;
        int status = WAITING;
        String statusMsg = "waiting";
        String challenge;
        String appId;
        String sessionKey;

        Transaction(String trId, Operation job, JsonObject request) {
            this.trId = trId;
            this.job = job;
            siteId = str(request, "siteId");
            svcId = str(request, "svcId");
            svcTrId = str(request, "svcTrId");
            loginId = str(request, "loginId");
            verifyType = str(request, "verifyType");
            tranData = str(request, "tranData");
        }
    }

    static final class Key {
        final String aaid;
        final String keyId;
        final byte[] publicKey;
        final short publicKeyAlg;
        final String verifyType;
        int signCounter;

        Key(RegAssertion assertion, int signCounter, String verifyType) {
            aaid = new String(assertion.getAAID(), StandardCharsets.UTF_8);
            keyId = b64(assertion.getKeyId());
            publicKey = assertion.getPublicKey();
            publicKeyAlg = assertion.getPublicKeyAlgAndEncoding();
            this.signCounter = signCounter;
            this.verifyType = verifyType;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Transaction> transactions = new HashMap<>();
    private final Map<String, List<Key>> keys = new HashMap<>();
    private final Map<String, Integer> localFails = new HashMap<>();
    private final Map<String, String> lockDates = new HashMap<>();

    /** /interfBiz/processRequest.do and /interfDeviceBiz/processRequest.do: by the request's command. */
    JsonObject processRequest(JsonObject request) {
        String command = String.valueOf(str(request, "command"));
        switch (command) {
            case COMMAND_PARAMETER_VALUE_SERVICE_REGISTRATION:
                return requestService(request, Operation.Reg);
            case COMMAND_PARAMETER_VALUE_SERVICE_AUTHENTICATION:
                return requestService(request, Operation.Auth);
            case COMMAND_PARAMETER_VALUE_SERVICE_DEREGISTRATION:
                return requestService(request, Operation.Dereg);
            case COMMAND_PARAMETER_VALUE_BIZ_REQUEST_CHECK:
                return checkJob(request);
            case "trResultConfirm":
                return confirmResult(request);
            case COMMAND_PARAMETER_VALUE_LOCAL_AUTHENTICATION_FAILURE:
                return reportLocalAuthFail(request);
            case COMMAND_PARAMETER_VALUE_DELETE_RESULT_RESPONSE:
                return deleteResult(request);
            default:
                return result(BAD_REQUEST, "unknown command: " + command, null);
        }
    }

    /** requestServiceRegist / Auth / Release: opens a transaction for the login id. */
    private JsonObject requestService(JsonObject request, Operation job) {
        Transaction tx = new Transaction(b64(random(16)), job, request);
        if (isEmpty(tx.siteId) || isEmpty(tx.svcId) || isEmpty(tx.loginId)) {
            return result(BAD_REQUEST, "siteId, svcId and loginId are needed", null);
        }
        if (job != Operation.Reg) {
            if (!keys.containsKey(userKey(tx.siteId, tx.loginId))) {
                return result(String.valueOf(ServerError.ONEPASS_SERVER_ERROR_UNREGISTERED_USER), "unregistered user", null);
            }
            if (keysOf(tx).isEmpty()) {
                return result(String.valueOf(ServerError.ONEPASS_SERVER_ERROR_UNREGISTERED_AUTHENTICATOR), "unregistered authenticator", null);
            }
        }
        transactions.put(tx.trId, tx);
        return result(PARAMETER_RESULT_CODE_VALUE_SUCCESS, "success", obj("trId", tx.trId));
    }

    /** bizReqCheck: the job of a waiting transaction. */
    private JsonObject checkJob(JsonObject request) {
        Transaction tx = transactions.get(str(request, "trId"));
        if (tx == null) {
            return result(UNKNOWN_TRANSACTION, "unknown transaction", null);
        }
        if (tx.status != WAITING) {
            return result(BAD_REQUEST, "transaction ended: " + tx.statusMsg, null);
        }
        JsonObject job = obj(PARAMETER_NAME_ORDER, "1", "mainJob", tx.job.name(), PARAMETER_NAME_JOB, tx.job.name(),
                PARAMETER_NAME_FIDO_TRANSACTION, tx.tranData == null ? null : b64(tx.tranData.getBytes(StandardCharsets.UTF_8)));
        return result(PARAMETER_RESULT_CODE_VALUE_SUCCESS, "success", obj("trId", tx.trId, "loginId", tx.loginId,
                "siteId", tx.siteId, "svcId", tx.svcId, "jobList", arr(job)));
    }

    /** trResultConfirm: the state of the service's transaction, for the session key handed out. */
    private JsonObject confirmResult(JsonObject request) {
        String svcTrId = str(request, "svcTrId");
        for (Transaction tx : transactions.values()) {
            if (svcTrId != null && svcTrId.equals(tx.svcTrId)) {
                if (!Objects.equals(tx.sessionKey, str(request, "sessionKey"))) {
                    return result(BAD_REQUEST, "session key does not match", null);
                }
                return result(PARAMETER_RESULT_CODE_VALUE_SUCCESS, "success",
                        obj("trStatus", String.valueOf(tx.status), "trStatusMsg", tx.statusMsg));
            }
        }
        return result(UNKNOWN_TRANSACTION, "unknown service transaction", null);
    }

    /** reportLocalAuthFail: counts the user's failed local verifications on the authenticator; locks at the allowed count. */
    private JsonObject reportLocalAuthFail(JsonObject request) {
        Transaction tx = transactions.get(str(request, "trId"));
        if (tx == null) {
            return result(UNKNOWN_TRANSACTION, "unknown transaction", null);
        }
        String failKey = userKey(tx.siteId, tx.loginId) + "|" + str(request, "aaid");
        int count = localFails.merge(failKey, 1, Integer::sum);
        if (count >= LOCAL_FAIL_ALLOW_COUNT) {
            lockDates.putIfAbsent(failKey, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        }
        JsonObject lock = obj("lockStatus", count >= LOCAL_FAIL_ALLOW_COUNT ? 1 : 0, "lockDt", lockDates.get(failKey),
                "localFailCnt", count, "localFailAllowCnt", LOCAL_FAIL_ALLOW_COUNT);
        return result(PARAMETER_RESULT_CODE_VALUE_SUCCESS, "success", lock);
    }

    /** delResultResp: the device's result of a deregistration (an empty code is success), answered with it. */
    private JsonObject deleteResult(JsonObject request) {
        Transaction tx = transactions.get(str(request, "trId"));
        if (tx == null || tx.job != Operation.Dereg) {
            return result(UNKNOWN_TRANSACTION, "unknown deregistration", null);
        }
        String code = str(request, "resultCode");
        end(tx, isEmpty(code) ? DONE : FAILED, isEmpty(code) ? "deregistered" : "device result " + code);
        return isEmpty(code) ? result(PARAMETER_RESULT_CODE_VALUE_SUCCESS, "success", null) : result(code, tx.statusMsg, null);
    }

    /** processUafRequest: a UAF request with a fresh challenge for the transaction's job. */
    JsonObject processUafRequest(JsonObject request) {
        String op = str(request, "op");
        JsonObject rpContext = parse(str(parse(str(request, "context")), "rpContext"));
        Transaction tx = transactions.get(str(rpContext, "trID"));
        if (tx == null) {
            return uafError(UAF_NOT_FOUND, op, "unknown transaction");
        }
        if (tx.status != WAITING || !tx.job.name().equals(op)) {
            return uafError(UAF_REQUEST_INVALID, op, "no " + op + " is waiting in this transaction");
        }
        tx.appId = str(rpContext, "facetId");
        JsonObject message = obj("header", obj("upv", obj("major", 1, "minor", 0), "op", op, "appID", tx.appId,
                "serverData", tx.trId));
        JsonArray accepted = new JsonArray();
        if (tx.job == Operation.Dereg) {
            List<Key> dropped = keysOf(tx);
            if (dropped.isEmpty()) {
                return uafError(UAF_UNKNOWN_KEY_ID, op, "no registered key");
            }
            JsonArray authenticators = new JsonArray();
            for (Key key : dropped) {
                authenticators.add(obj("aaid", key.aaid, "keyID", key.keyId));
            }
            removeKeys(tx, dropped);
            message.add("authenticators", authenticators);
        } else {
            tx.challenge = b64(random(32));
            message.addProperty("challenge", tx.challenge);
            if (tx.job == Operation.Reg) {
                // the app's AAIDs (hidden strings in the app)
                message.addProperty("username", tx.loginId);
                Set<String> aaids = new LinkedHashSet<>();
                for (UafAuthenticator authenticator : UafAuthenticator.values()) {
                    aaids.add(authenticator.getAaid());
                }
                for (String aaid : aaids) {
                    accepted.add(arr(obj("aaid", arr(aaid))));
                }
            } else {
                if (tx.tranData != null) {
                    message.add("transaction", arr(obj("contentType", "text/plain",
                            "content", b64(tx.tranData.getBytes(StandardCharsets.UTF_8)))));
                }
                // the keys the user's authenticators reported at registration
                for (Key key : keysOf(tx)) {
                    accepted.add(arr(obj("aaid", arr(key.aaid), "keyIDs", arr(key.keyId))));
                }
            }
            message.add("policy", obj("accepted", accepted));
        }
        return obj("statusCode", UAF_OK, "uafRequest", obj("uafProtocolMessage", arr(message).toString()).toString(), "op", op);
    }

    /**
     * processUafResponse: checks the final challenge parameters against the request handed out and
     * every assertion (final challenge hash, signature, sign counter); a registration keeps the keys,
     * an authentication moves their counters. The challenge serves one answer only.
     */
    JsonObject processUafResponse(JsonObject request) {
        JsonObject message = JsonParser.parseString(str(request, "uafResponse")).getAsJsonArray().get(0).getAsJsonObject();
        JsonObject header = message.getAsJsonObject("header");
        Transaction tx = transactions.get(str(header, "serverData"));
        if (tx == null || tx.challenge == null || !tx.job.name().equals(str(header, "op"))) {
            return serverResponse(UAF_REQUEST_INVALID, "no UAF request is waiting for this answer", null);
        }
        String challenge = tx.challenge;
        tx.challenge = null;
        List<Key> registered = new ArrayList<>();
        Map<Key, Integer> counters = new HashMap<>();
        try {
            String fcParams = str(message, "fcParams");
            JsonObject finalChallengeParams = parse(new String(Base64.getUrlDecoder().decode(fcParams), StandardCharsets.UTF_8));
            if (!challenge.equals(str(finalChallengeParams, "challenge"))
                    || !Objects.equals(tx.appId, str(finalChallengeParams, "appID"))
                    || !Objects.equals(tx.appId, str(finalChallengeParams, "facetID"))) {
                return fail(tx, UAF_UNAUTHORIZED, "final challenge parameters do not match the request");
            }
            byte[] finalChallengeHash = sha256(fcParams.getBytes(StandardCharsets.UTF_8));
            for (JsonElement element : message.getAsJsonArray("assertions")) {
                byte[] encoded = Base64.getUrlDecoder().decode(str(element.getAsJsonObject(), "assertion"));
                if (tx.job == Operation.Reg) {
                    RegAssertion assertion = new RegAssertionDecoder().decode(encoded);
                    byte[] krd = assertion.getKRD();
                    if (!Arrays.equals(finalChallengeHash, field(krd, Registry.Tag_Final_Challenge))) {
                        return fail(tx, UAF_UNAUTHORIZED, "assertion signs another final challenge");
                    }
                    if (!SignatureVerifier.verifySignature(assertion)) {
                        return fail(tx, UAF_UNAUTHORIZED, "attestation signature does not verify");
                    }
                    registered.add(new Key(assertion, TLVHelper.getIntValue(field(krd, Registry.Tag_Counters), 0), tx.verifyType));
                } else {
                    AuthAssertion assertion = new AuthAssertionDecoder().decode(encoded);
                    byte[] signedData = assertion.getSignedData();
                    Key key = findKey(tx, new String(field(signedData, Registry.Tag_AAID), StandardCharsets.UTF_8),
                            b64(field(signedData, Registry.Tag_KeyId)));
                    if (key == null) {
                        return fail(tx, UAF_UNKNOWN_KEY_ID, "unknown key");
                    }
                    if (!Arrays.equals(finalChallengeHash, field(signedData, Registry.Tag_Final_Challenge))) {
                        return fail(tx, UAF_UNAUTHORIZED, "assertion signs another final challenge");
                    }
                    short signatureAlg = TLVHelper.getShortValue(field(signedData, Registry.Tag_Assertion_Info), 3);
                    if (!SignatureVerifier.verifySignature(assertion, key.publicKey, key.publicKeyAlg, signatureAlg)) {
                        return fail(tx, UAF_UNAUTHORIZED, "signature does not verify");
                    }
                    if (tx.tranData != null && !Arrays.equals(assertion.getTrContentHash(),
                            sha256(tx.tranData.getBytes(StandardCharsets.UTF_8)))) {
                        return fail(tx, UAF_UNAUTHORIZED, "assertion signs another transaction");
                    }
                    int counter = TLVHelper.getIntValue(field(signedData, Registry.Tag_Counters), 0);
                    if ((counter != 0 || key.signCounter != 0) && Integer.compareUnsigned(counter, key.signCounter) <= 0) {
                        return fail(tx, UAF_UNAUTHORIZED, "sign counter did not increase");
                    }
                    counters.put(key, counter);
                }
            }
        } catch (AuthException | RuntimeException e) {
            return fail(tx, UAF_BAD_REQUEST, "assertion could not be read: " + e.getMessage());
        }
        if (registered.isEmpty() && counters.isEmpty()) {
            return fail(tx, UAF_BAD_REQUEST, "no assertion");
        }
        keys.computeIfAbsent(userKey(tx.siteId, tx.loginId), k -> new ArrayList<>()).addAll(registered);
        for (Map.Entry<Key, Integer> counter : counters.entrySet()) {
            counter.getKey().signCounter = counter.getValue();
            String failKey = userKey(tx.siteId, tx.loginId) + "|" + counter.getKey().aaid;
            localFails.remove(failKey);
            lockDates.remove(failKey);
        }
        tx.sessionKey = b64(random(16));
        end(tx, DONE, "success");
        return serverResponse(UAF_OK, "OK", tx.sessionKey);
    }

    /** The transaction's state: WAITING, DONE or FAILED; -1 when it is unknown. */
    int status(String trId) {
        Transaction tx = transactions.get(trId);
        return tx == null ? -1 : tx.status;
    }

    /** Drops the keys of a login id on a site; returns how many there were. */
    int dropKeys(String siteId, String loginId) {
        List<Key> dropped = keys.remove(userKey(siteId, loginId));
        return dropped == null ? 0 : dropped.size();
    }

    private void removeKeys(Transaction tx, List<Key> dropped) {
        List<Key> userKeys = keys.get(userKey(tx.siteId, tx.loginId));
        userKeys.removeAll(dropped);
        if (userKeys.isEmpty()) {
            keys.remove(userKey(tx.siteId, tx.loginId));
        }
    }

    private List<Key> keysOf(Transaction tx) {
        List<Key> found = new ArrayList<>();
        for (Key key : keys.getOrDefault(userKey(tx.siteId, tx.loginId), new ArrayList<>())) {
            if (isEmpty(tx.verifyType) || tx.verifyType.equals(key.verifyType)) {
                found.add(key);
            }
        }
        return found;
    }

    private Key findKey(Transaction tx, String aaid, String keyId) {
        for (Key key : keysOf(tx)) {
            if (key.aaid.equals(aaid) && key.keyId.equals(keyId)) {
                return key;
            }
        }
        return null;
    }

    private static JsonObject fail(Transaction tx, int statusCode, String description) {
        end(tx, FAILED, description);
        return serverResponse(statusCode, description, null);
    }

    private static void end(Transaction tx, int status, String message) {
        tx.status = status;
        tx.statusMsg = message;
    }

    private static JsonObject uafError(int statusCode, String op, String description) {
        return obj("statusCode", statusCode, "uafRequest", obj("op", op, "description", description).toString(), "op", op);
    }

    private static JsonObject serverResponse(int statusCode, String description, String sessionKey) {
        return obj("statusCode", statusCode, "description", description, "sessionKey", sessionKey);
    }

    /** The {resultCode, resultMsg, resultData} reply of the server's biz requests. */
    static JsonObject result(String code, String message, JsonElement data) {
        return obj("resultCode", code, "resultMsg", message, "resultData", data);
    }

    /** A JSON object of name/value pairs (a String, Number or JsonElement; null values are left out). */
    static JsonObject obj(Object... namesAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            if (value instanceof JsonElement) {
                object.add((String) namesAndValues[i], (JsonElement) value);
            } else if (value instanceof Number) {
                object.addProperty((String) namesAndValues[i], (Number) value);
            } else if (value != null) {
                object.addProperty((String) namesAndValues[i], value.toString());
            }
        }
        return object;
    }

    static JsonArray arr(Object... items) {
        JsonArray array = new JsonArray();
        for (Object item : items) {
            array.add(item instanceof JsonElement ? (JsonElement) item : new JsonPrimitive(item.toString()));
        }
        return array;
    }

    /** The value of the first field with the tag inside a composite TLV (the decoders have checked its layout). */
    static byte[] field(byte[] composite, short tag) {
        for (int offset = 4; offset + 4 <= composite.length; offset += 4 + TLVHelper.getLength(composite, offset + 2)) {
            if (TLVHelper.getTag(composite, offset) == tag) {
                return TLVHelper.getValue(composite, offset + 4, TLVHelper.getLength(composite, offset + 2));
            }
        }
        return null;
    }

    static String str(JsonObject object, String name) {
        JsonElement element = object == null ? null : object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    static JsonObject parse(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static String userKey(String siteId, String loginId) {
        return siteId + "|" + loginId;
    }

    static byte[] random(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
