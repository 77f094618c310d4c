/*
 * Runs one FIDO UAF authentication round trip for a given transaction, user and device, and
 * reports the outcome to the caller's Handler. executeAuth posts a GetUAFRequest for the Auth
 * operation to the UAF request URL with authRequestCallback. The FIDO client's answer arrives in
 * onResult under request code 3502, and a successful message is forwarded by sendUafResponse to
 * the UAF response URL with authResponseCallback. Errors and the final outcome are reported
 * through notifyError or sendResult, which pack a Bundle into a Message for the Handler. The
 * fields job, customChallenge, customDataKey, sessionKey and jsonWebToken carry state between
 * these steps and the callback objects that are given this instance.
 */
package com.dalleria.onepass.client;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.client.process.UAFFacetID;
import etri.fido.auth.common.AuthException;
import com.dalleria.onepass.client.constants.OnePassError;
import com.dalleria.onepass.client.constants.RaonResultCode;
import com.dalleria.onepass.client.exception.OnePassException;
import com.dalleria.onepass.client.fido.uaf.constants.Operation;
import com.dalleria.onepass.client.fido.uaf.constants.UAFIntentType;
import com.dalleria.onepass.client.fido.uaf.constants.UafIntentExtra;
import com.dalleria.onepass.client.fido.uaf.messages.AuthenticationRequest;
import com.dalleria.onepass.client.fido.uaf.messages.GetUAFRequest;
import com.dalleria.onepass.client.fido.uaf.messages.SendUAFResponse;
import com.dalleria.onepass.client.fido.uaf.messages.UAFMessage;
import com.dalleria.onepass.client.server.api.data.RpContext;
import com.dalleria.onepass.client.server.api.data.UAFContext;
import com.dalleria.onepass.client.tokenmanager.OPAuthKeyManager;
import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;
import etri.fido.auth.crypto.CryptoHelper;
import com.dalleria.onepass.common.logger.OnePassLog;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.common.CommonFunctions;
import com.dalleria.onepass.common.OnePassUtils;
import com.dalleria.onepass.common.RandomDigitsGenerator;
import com.dalleria.onepass.oms.asm.context.AdditionalInfoContext;
import com.dalleria.onepass.context.CustomChallengeContext;
import com.dalleria.onepass.oms.asm.context.CustomCmdsContext;
import com.dalleria.onepass.context.CustomDataResContext;
import com.dalleria.onepass.oms.asm.context.LockStatusContext;
import com.dalleria.onepass.data.OPDataManager;
import com.dalleria.onepass.data.OPPropertyManager;
import com.dalleria.onepass.raonhttps.RaonHttpRequest;
import com.dalleria.onepass.structs.InfoJob;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passed as the Owner of its own FidoClientBridge in the constructor, so the bridge is tied to
 * this instance.
 */
public class OPAuthentication implements FidoClientBridge.Owner {
    private static final String TAG = "OPAuthentication";
    final Context context;
    private final String userName;
    private final String trId;
    private final String deviceId;
    private final Handler callbackHandler;
    final FidoClientBridge authReceiver;
    /**
     * Set from outside the methods shown here; sendResult copies it into the result Bundle only
     * when it is non-empty, then clears it.
     */
    String sessionKey;
    /**
     * Same one-shot handling as sessionKey: sendResult delivers it under JsonWebToken once and
     * then sets it back to null.
     */
    String jsonWebToken;
    private AuthRequestCallback authRequestCallback;
    private AuthResponseCallback authResponseCallback;
    /**
     * Assigned by executeAuth only after its request JSON is built; fillAdditionalInfo, sendResult
     * and buildCustomChallenge all dereference it.
     */
    InfoJob job;
    /**
     * Generated in buildCustomChallenge only for one main-job value and otherwise left as it was;
     * sendResult passes it to OPAuthKeyManager to turn the returned secure token into the string
     * stored under securetoken.
     */
    private String customDataKey;
    /**
     * When non-null, sendUafResponse attaches it to the outgoing response; otherwise the response
     * is sent without a custom challenge.
     */
    CustomChallengeContext customChallenge;
    Handler fidoClientResponseHandler;
    String facetIds;

    public OPAuthentication(Context context, String trId, String userName, String deviceId, Handler handler) {
        OnePassLogger.d(TAG, "OPAuthentication", CustomCmdsContext.decode(""));
        OnePassLogger.i(TAG, "OPAuthentication", LockStatusContext.decode("") + trId);
        OnePassLogger.i(TAG, "OPAuthentication", CustomCmdsContext.decode("") + deviceId);

        this.context = context;
        this.userName = userName;
        this.trId = trId;
        this.deviceId = deviceId;
        callbackHandler = handler;

        // The request code 3502 given to the bridge is the only one onResult accepts; any other
        // code is reported as UNDEFINED_ERROR.
        authReceiver = new FidoClientBridge(this, context, 3502);

        OnePassLogger.d(TAG, "OPAuthentication", LockStatusContext.decode(""));
    }

    /**
     * Clears the shared additional info before building a new one, so if building throws (for
     * example while job is still null) OPDataManager holds none rather than a stale value from an
     * earlier run.
     */
    final void fillAdditionalInfo() {
        OPDataManager.setAdditionalInfo(null);

        AdditionalInfoContext additionalInfo = new AdditionalInfoContext();

        additionalInfo.setDeviceId(OnePassUtils.getDeviceId(context));
        additionalInfo.setTrId(OPDataManager.getTransactionID());
        additionalInfo.setJob(job.getJob());
        additionalInfo.setPackageNm(OPDataManager.getCallingPackageName());
        additionalInfo.setServiceURL(OPPropertyManager.getDeviceBizRequestUrl());

        OPDataManager.setAdditionalInfo(additionalInfo);
    }

    /**
     * Unwraps the UAF message, parses the inner authentication request and stores its policy's
     * accepted AAIDs in OPDataManager; any parse failure stores null instead, so no list from an
     * earlier request survives.
     */
    final void applyAcceptedPolicy(String input) {
        OnePassLogger.d(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode(""));
        try {
            String uafMessageStr = UAFMessage.fromJson(input).getUafProtocolMessage();

            AuthenticationRequest authenticationRequest = new AuthenticationRequest();
            authenticationRequest.fromJson(uafMessageStr);
            OPDataManager.SetAcceptedList(authenticationRequest.getPolicy().getAcceptedAaids());
        } catch (Exception e) {
            OnePassLogger.e(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            OPDataManager.SetAcceptedList(null);
        }
        OnePassLogger.d(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode(""));
    }

    public void setFacetIds(String facetIds) { this.facetIds = facetIds; }

    public void setFidoClientResponseHandler(Handler fidoClientResponseHandler) {
        this.fidoClientResponseHandler = fidoClientResponseHandler;
    }

    public void onResult(int requestCode, int resultCode, Bundle data) {
        OnePassLogger.d(TAG, LockStatusContext.decode(""), CustomCmdsContext.decode(""));
        OnePassLogger.i(TAG, LockStatusContext.decode(""), CustomCmdsContext.decode("") + requestCode);
        OnePassLogger.i(TAG, LockStatusContext.decode(""), CustomCmdsContext.decode("") + resultCode);
        OnePassLogger.i(TAG, LockStatusContext.decode(""), CustomCmdsContext.decode("") + data);

        if (requestCode == 3502) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Result types other than UAF_OPERATION_RESULT fall through without sending
                    // anything or calling back.
                    String responseType = data.getString(UafIntentExtra.UAFIntentType.name());
                    if (UAFIntentType.UAF_OPERATION_RESULT.name().equalsIgnoreCase(responseType)) {
                        short statusCode = data.getShort(UafIntentExtra.errorCode.name());
                        if (statusCode != 0) {  // 0 means success
                            // A non-zero status from the FIDO client becomes the reported result
                            // code unchanged.
                            notifyError(statusCode, LockStatusContext.decode(""));
                            return;
                        }
                        String uafMessage = data.getString(UafIntentExtra.message.name());
                        // A zero status without a message sends nothing to the server and reports
                        // nothing to the Handler.
                        if (uafMessage != null) {
                            sendUafResponse(uafMessage);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in this block, including the one thrown when data is null, is
                    // reported as UNDEFINED_ERROR with the mapped default message.
                    notifyError(OnePassError.UNDEFINED_ERROR.getCode(), null);
                }
            } else {
                // Any result other than RESULT_OK, such as RESULT_CANCELED, is reported as
                // OPERATION_CANCELED.
                notifyError(OnePassError.OPERATION_CANCELED.getCode(), null);
            }
        } else {
            notifyError(OnePassError.UNDEFINED_ERROR.getCode(), null);
        }

        OnePassLogger.d(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode(""));
    }

    /**
     * Wraps the client's UAF protocol message in a SendUAFResponse and posts it to the UAF
     * response URL as request type 2; an unparsable message is reported as 6020 carrying the
     * parser's message, and nothing is sent.
     */
    private void sendUafResponse(String uafMessage) {
        OnePassLogger.d(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode(""));
        OnePassLogger.i(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode("") + uafMessage);

        UAFMessage m;
        try {
            m = UAFMessage.fromJson(uafMessage);
        } catch (Exception e) {
            notifyError(6020, e.getMessage());
            OnePassLogger.e(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            OnePassLogger.d(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode(""));
            return;
        }

        SendUAFResponse fidoUafResponse = new SendUAFResponse();
        fidoUafResponse.setUafResponse(m.getUafProtocolMessage());

        OnePassLogger.i(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode(""));
        if (customChallenge != null) {
            fidoUafResponse.setCustomChallenge(customChallenge);
        } else {
            OnePassLogger.i(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode(""));
        }

        String requestMessage = fidoUafResponse.toJson();
        // The response callback is created on first use and reused by later calls on this
        // instance.
        if (authResponseCallback == null) {
            authResponseCallback = new AuthResponseCallback(this);
        }
        RaonHttpRequest.executeRequest(context, OPPropertyManager.getUAFResponseUrl(), 2, requestMessage, authResponseCallback);

        OnePassLogger.d(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode(""));
    }

    /**
     * Builds the request context from the constructor's transaction ID, user name and device ID
     * plus the facet ID computed for this app, then posts it to the UAF request URL as request
     * type 1.
     */
    public void executeAuth(InfoJob job) {
        OnePassLogger.d(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode(""));

        String requestJson;
        try {
            GetUAFRequest getUafRequest = new GetUAFRequest();
            getUafRequest.setOp(Operation.Auth.name());

            // This local named context shadows the field, so inside this block the Android Context
            // is reached as this.context.
            UAFContext context = new UAFContext();
            RpContext rpContext = new RpContext.Builder().setTrID(trId).setUserName(userName).setDeviceId(deviceId).setFacetId(UAFFacetID.computeFacetID(this.context)).build();

            context.setRpContext(rpContext.toJson());
            getUafRequest.setContext(context.toJson());
            requestJson = getUafRequest.toJson();
        } catch (PackageManager.NameNotFoundException e) {
            OnePassLogger.e(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            notifyError(6024, e.getMessage());
            OnePassLogger.d(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode(""));
            return;
        }

        this.job = job;
        OnePassLogger.i(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode("") + this.job.getJob());
        OnePassLogger.i(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode("") + OPPropertyManager.getUAFRequestUrl() + CustomCmdsContext.decode(""));

        if (authRequestCallback == null) {
            authRequestCallback = new AuthRequestCallback(this);
        }
        RaonHttpRequest.executeRequest(context, OPPropertyManager.getUAFRequestUrl(), 1, requestJson, authRequestCallback);
        OnePassLogger.d(TAG, LockStatusContext.decode(""), CustomCmdsContext.decode(""));
    }

    /**
     * Uses the message mapped for the code when none is given, and passes no extra, so sendResult
     * skips both custom-data branches.
     */
    void notifyError(int errorCode, String errorMessage) {
        OnePassLogger.d(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode(""));

        sendResult(errorCode, errorMessage == null ? RaonResultCode.getErrorMessage(errorCode, context) : errorMessage, null);

        OnePassLogger.d(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode(""));
    }

    /**
     * Builds one Message for callbackHandler whose Bundle holds JOBTYPE, RESULT and MESSAGE plus
     * optional extras taken from a CustomChallengeContext passed as extra; an extra of any other
     * type is treated as absent.
     */
    final void sendResult(int resultCode, String resultMsg, Object extra) {
        OnePassLogger.d(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode(""));
        OnePassLogger.i(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode("") + resultCode);
        OnePassLogger.i(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode("") + resultMsg);

        Message message = callbackHandler.obtainMessage();
        Bundle bundle = new Bundle();

        CustomChallengeContext customChallenge = extra instanceof CustomChallengeContext ? (CustomChallengeContext) extra : null;

        try {
            // For result 1200 with a custom challenge and one particular main job, the base64url
            // custom data is parsed as JSON and a named result entry is turned into the secure
            // token using customDataKey; a missing entry downgrades the result to 6035.
            if (resultCode == 1200) {
                //SecureToken
                if (null != customChallenge && "".equals(job.getMainJob())) {
                    OnePassLogger.i(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode(""));

                    CustomDataResContext customDataRes = CustomDataResContext.fromJson(new String(Base64URLHelper.decode(customChallenge.getCustomData())));
                    String secureTokenStr = customDataRes.getResultDataByName(CustomCmdsContext.decode(""));

                    if (null != secureTokenStr) {
                        bundle.putString("securetoken", OPAuthKeyManager.getInstance().getServerTokenData(context, Base64URLHelper.decode(secureTokenStr), customDataKey));
                    } else {
                        resultCode = 6035;
                        resultMsg = LockStatusContext.decode("");
                    }
                }
            } else {
                //Additional
                if (null != customChallenge) {
                    // For any other code, the custom data's own result code and message replace
                    // the passed ones, but only when both are non-empty; e.g. a passed 6020 with
                    // custom data holding code "4001" and a message yields RESULT 4001 plus
                    // APPENDRESULT 4001 and APPENDMESSAGE.
                    CustomDataResContext customDataRes = CustomDataResContext.fromJson(new String(Base64URLHelper.decode(customChallenge.getCustomData())));

                    String appendResultCode = customDataRes.getResultCode();
                    String appendResultMsg = customDataRes.getResultMsg();

                    OnePassLogger.i(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode("") + appendResultCode);
                    OnePassLogger.i(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode("") + appendResultMsg);

                    if (null != appendResultCode && !appendResultCode.isEmpty() && null != appendResultMsg && !appendResultMsg.isEmpty()) {
                        // A non-numeric code throws NumberFormatException here, which the catch
                        // below turns into result 6020.
                        resultCode = Integer.parseInt(appendResultCode);
                        bundle.putInt("APPENDRESULT", resultCode);
                        bundle.putString("APPENDMESSAGE", appendResultMsg);

                        resultMsg = appendResultMsg;
                    }
                }
            }
        } catch (Exception e) {
            OnePassLog.e(CustomCmdsContext.decode("") + e.getMessage() + LockStatusContext.decode(""));
            // Failures while parsing or reading the token replace the result: a OnePassException
            // keeps its own code, any other exception becomes 6020, and the exception message
            // becomes MESSAGE.
            resultCode = e instanceof OnePassException ? ((OnePassException) e).getCode() : 6020;
            resultMsg = e.getMessage();
        }

        bundle.putString("JOBTYPE", job.getMainJob());
        bundle.putInt("RESULT", resultCode);
        bundle.putString("MESSAGE", resultMsg);

        // Copying and then clearing each value means a later result from this same instance will
        // not carry the token or key again.
        if (jsonWebToken != null && !jsonWebToken.isEmpty()) {
            bundle.putString("JsonWebToken", jsonWebToken);
            jsonWebToken = null;
        }

        if (sessionKey != null && !sessionKey.isEmpty()) {
            bundle.putString("sessionKey", sessionKey);
            sessionKey = null;
        }

        message.setData(bundle);

        // Delivery is asynchronous: the receiver reads the Bundle when the Handler's looper
        // processes the message.
        callbackHandler.sendMessage(message);

        OnePassLogger.d(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode(""));
    }

    /**
     * Pairs the server challenge taken from the request with the custom commands encoded for the
     * current job and customDataKey.
     */
    final CustomChallengeContext buildCustomChallenge(String uafContextMessage) {
        OnePassLogger.d(TAG, LockStatusContext.decode(""), CustomCmdsContext.decode(""));
        OnePassLogger.i(TAG, LockStatusContext.decode(""), CustomCmdsContext.decode("") + uafContextMessage);

        String serverChallengeStr = null;
        try {
            String uafProtocolMessage = UAFMessage.fromJson(uafContextMessage).getUafProtocolMessage();
            JSONArray authRequest = new JSONArray(uafProtocolMessage);
            // A direct field read is tried only when the protocol message is a one-element array;
            // if that yields nothing, the challenge comes from parsing the message as an
            // AuthenticationRequest.
            if (authRequest.length() == 1) {
                JSONObject jObj = (JSONObject) authRequest.get(0);
                if (jObj.has(LockStatusContext.decode(""))) {
                    serverChallengeStr = jObj.getString(CustomCmdsContext.decode(""));
                }
            }
            if (serverChallengeStr == null || serverChallengeStr.isEmpty()) {
                AuthenticationRequest authenticationRequest = new AuthenticationRequest();
                authenticationRequest.fromJson(uafProtocolMessage);
                serverChallengeStr = authenticationRequest.getChallenge();
            }
        } catch (Exception error) {
        }

        // Parse failures above are swallowed, so the server challenge may be null here while the
        // custom data is still built and returned.
        CustomChallengeContext customChallengeContext = new CustomChallengeContext();
        customChallengeContext.setServerChallenge(serverChallengeStr);

        // A fresh random key is generated only for this main job; other jobs reuse whatever
        // customDataKey already holds.
        if ("".equals(job.getMainJob())) {
            customDataKey = new RandomDigitsGenerator().generateRandomDigits();
        }

        customChallengeContext.setCustomData(CommonFunctions.buildEncodedCommands(job, context, customDataKey));

        OnePassLogger.d(TAG, LockStatusContext.decode(""), CustomCmdsContext.decode(""));

        return customChallengeContext;
    }

    // Replaces the challenge of the authentication request; a random one is used when none is given
    String buildAuthenticationRequest(String uafContextMessage, byte[] challenge) {
        OnePassLogger.d(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode(""));
        OnePassLogger.i(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode("") + uafContextMessage);

        String result;
        try {
            // Only the inner protocol message is carried over: the result is a new UAFMessage
            // built around the updated request, so other fields of the input wrapper are dropped.
            String uafProtocolMessage = UAFMessage.fromJson(uafContextMessage).getUafProtocolMessage();

            AuthenticationRequest authenticationRequest = new AuthenticationRequest();
            authenticationRequest.fromJson(uafProtocolMessage);

            if (challenge == null || challenge.length < 1) {
                // Fills 32 random bytes; if generation throws AuthException it is only printed and
                // the request is still built.
                challenge = new byte[32];
                try {
                    CryptoHelper.generateRandom(challenge);
                } catch (AuthException e) {
                    e.printStackTrace();
                }
            }
            authenticationRequest.setChallenge(challenge);

            String authResult = authenticationRequest.toJson();

            UAFMessage ret = new UAFMessage();
            ret.setUafProtocolMessage(authResult);

            result = ret.toJson();
        } catch (Exception e) {
            OnePassLogger.e(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            // Any parse or serialisation failure is logged and the method returns an empty string
            // instead of throwing.
            result = "";
        }
        OnePassLogger.d(TAG, CustomCmdsContext.decode(""), LockStatusContext.decode(""));

        return result;
    }
}
