/*
 * Runs a FIDO UAF deregistration. executeDereg asks the UAF request URL for a Dereg request built
 * from the transaction ID, device ID and facet ID, and keeps the InfoJob that buildAdditionalInfo
 * and buildChallengeContext later read. onResult takes the FIDO client's answer for request code
 * 3503 and reports its error code to the device business URL through sendDeregResponse. Errors and
 * final outcomes go through deliverError and deliverResult, which post a Bundle tagged JOBTYPE
 * Dereg to the caller's Handler. Accepted AAIDs and additional info are shared with other code
 * through OPDataManager's static setters.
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
import com.dalleria.onepass.client.fido.uaf.constants.Operation;
import com.dalleria.onepass.client.fido.uaf.constants.UAFIntentType;
import com.dalleria.onepass.client.fido.uaf.constants.UafIntentExtra;
import com.dalleria.onepass.client.fido.uaf.messages.DeregistrationRequest;
import com.dalleria.onepass.client.fido.uaf.messages.GetUAFRequest;
import com.dalleria.onepass.client.fido.uaf.messages.RegistrationRequest;
import com.dalleria.onepass.client.fido.uaf.messages.UAFMessage;
import com.dalleria.onepass.client.fido.uaf.messages.Version;
import com.dalleria.onepass.client.server.api.data.ResponseDeregContext;
import com.dalleria.onepass.client.server.api.data.RpContext;
import com.dalleria.onepass.client.server.api.data.UAFContext;
import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;
import etri.fido.auth.crypto.CryptoHelper;
import com.dalleria.onepass.common.CommonFunctions;
import com.dalleria.onepass.common.OnePassUtils;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.context.AdditionalInfoContext;
import com.dalleria.onepass.context.CustomChallengeContext;
import com.dalleria.onepass.context.CustomDataResContext;
import com.dalleria.onepass.data.OPDataManager;
import com.dalleria.onepass.data.OPPropertyManager;
import com.dalleria.onepass.raonhttps.RaonHttpRequest;
import com.dalleria.onepass.structs.InfoJob;

/**
 * Passes itself as the owner of the FidoClientBridge built in the constructor.
 */
public class OPDeregister implements FidoClientBridge.Owner {

    private static final String TAG = "OPDeregister";

    /**
     * Walks the string from its last character to its first, XOR-ing characters alternately with
     * 'k' and 'f'. For a 4-character input, index 3 uses 'k', index 2 uses 'f', index 1 uses 'k'
     * and index 0 uses 'f'. The output always has the input's length.
     */
    public static String unscrambleText(String text) {
        char[] chars = new char[text.length()];
        for (int i = text.length() - 1; i >= 0; ) {
            chars[i] = (char) (text.charAt(i--) ^ 'k');
            // With an odd length the last pass stops here, so the 'f' step never reads index -1.
            // For a 3-character input, index 0 is XOR-ed with 'k'.
            if (i < 0) {
                break;
            }
            chars[i] = (char) (text.charAt(i--) ^ 'f');
        }
        return new String(chars);
    }

    /**
     * Returns its argument unchanged.
     */
    public static String decodeString(String s) {
        return s;
    }

    /**
     * Receives every result this class posts through deliverResult.
     */
    private final Handler resultHandler;

    final Context appContext;
    final FidoClientBridge messageHandler;

    private final String trId;
    private final String deviceId;

    /**
     * Assigned by executeDereg. buildAdditionalInfo dereferences it without a null check, so
     * executeDereg must run first.
     */
    InfoJob infoJob;

    private ResponseCallback responseCallback;

    Handler fidoClientResponseHandler;

    private UafRequestCallback2 uafCallback;

    /**
     * Copied into the result bundle only when it is non-null and non-empty; sessionKey is handled
     * the same way.
     */
    String jsonWebToken;
    String sessionKey;

    String facetIds;

    public OPDeregister(Context context, String trId, String deviceId, Handler resultHandler) {

        appContext = context;
        this.trId = trId;
        this.deviceId = deviceId;
        this.resultHandler = resultHandler;

        // 3503 is the request code that onResult requires before it treats a result as a
        // deregistration answer.
        messageHandler =
                new FidoClientBridge(this, context, 3503);
    }

    /**
     * Unwraps the UAF message, parses the inner protocol message as a DeregistrationRequest and
     * stores its authenticators' AAIDs, in order, as the accepted list. For example, two
     * authenticators give a two-element array. Any failure during parsing or collection sets the
     * accepted list to null instead.
     */
    final void acceptAuthenticators(String authData) {

        OnePassLogger.d(TAG,
                Version.unscrambleText(""),
                CommonFunctions.xorDecode(""));

        try {
            String uafMsg = UAFMessage.fromJson(authData).getUafProtocolMessage();

            DeregistrationRequest dereg = new DeregistrationRequest();
            dereg.fromJson(uafMsg);

            // The array is sized from the parsed authenticators, so each index lines up with the
            // same authenticator in the loop.
            String[] aaidList = new String[dereg.getAuthenticators().length];
            final int size = aaidList.length;
            for (int i = 0; i < size; i++) {
                aaidList[i] = dereg.getAuthenticators()[i].getAaid();
            }

            OPDataManager.SetAcceptedList(aaidList);

        } catch (Exception e) {

            OnePassLogger.e(TAG,
                    Version.unscrambleText(""),
                    CommonFunctions.xorDecode("") + e.getMessage());

            OPDataManager.SetAcceptedList(null);
        }

        OnePassLogger.d(TAG,
                Version.unscrambleText(""),
                CommonFunctions.xorDecode(""));

    }

    /**
     * Clears the shared additional info first, so an exception in any getter below leaves nothing
     * from an earlier job behind. A new context is then filled from the device, transaction, job,
     * calling package and service URL.
     */
    final void buildAdditionalInfo() {

        OPDataManager.setAdditionalInfo(null);

        AdditionalInfoContext aii = new AdditionalInfoContext();

        aii.setDeviceId(OnePassUtils.getDeviceId(appContext));
        aii.setTrId(OPDataManager.getTransactionID());
        aii.setJob(infoJob.getJob());
        aii.setPackageNm(OPDataManager.getCallingPackageName());
        aii.setServiceURL(OPPropertyManager.getDeviceBizRequestUrl());

        OPDataManager.setAdditionalInfo(aii);
    }

    public void setFacetIds(final String facetIds) {
        this.facetIds = facetIds;
    }

    public void setFidoClientResponseHandler(Handler handler) {
        this.fidoClientResponseHandler = handler;
    }

    public void onResult(int requestCode, int resultCode, Bundle data) {

        OnePassLogger.d(TAG,
                Version.unscrambleText(""),
                CommonFunctions.xorDecode(""));

        // Only request code 3503 with RESULT_OK is processed. A different request code, or any
        // other result code, is reported as OPERATION_CANCELED.
        if (requestCode == 3503 && resultCode == Activity.RESULT_OK) {
            try {
                String intentType = data.getString(UafIntentExtra.UAFIntentType.name());

                // A bundle whose intent type is not UAF_OPERATION_RESULT produces neither a server
                // call nor a delivered result.
                if (UAFIntentType.UAF_OPERATION_RESULT.name().equalsIgnoreCase(intentType)) {
                    short code = data.getShort(UafIntentExtra.errorCode.name());

                    // A nonzero short is sent as its decimal text, so 7 becomes "7". Zero is sent
                    // as an empty string.
                    if (code != 0) {
                        OnePassLogger.i(TAG,
                                Version.unscrambleText(""),
                                CommonFunctions.xorDecode("") + code);
                        sendDeregResponse(String.valueOf(code));
                    } else {
                        sendDeregResponse("");
                    }
                }
            } catch (Exception e) {

                OnePassLogger.e(TAG,
                        Version.unscrambleText(""),
                        CommonFunctions.xorDecode("") + e.getMessage());
                // An exception here, for example a null data bundle, is reported as
                // UNDEFINED_ERROR.
                deliverError(OnePassError.UNDEFINED_ERROR.getCode(), null);
            }
        } else {
            deliverError(OnePassError.OPERATION_CANCELED.getCode(), null);
        }

        OnePassLogger.d(TAG,
                Version.unscrambleText(""),
                CommonFunctions.xorDecode(""));
    }

    /**
     * Builds a GetUAFRequest for the Dereg operation and posts it to the UAF request URL. The
     * response goes to UafRequestCallback2.
     */
    public void executeDereg(InfoJob info) {
        OnePassLogger.d(TAG,
                CommonFunctions.xorDecode(""),
                Version.unscrambleText(""));

        try {
            GetUAFRequest req = new GetUAFRequest();
            req.setOp(Operation.Dereg.name());

            UAFContext ctx = new UAFContext();

            RpContext rpCtxt = new RpContext.Builder()
                    .setTrID(trId)
                    .setDeviceId(deviceId)
                    .setFacetId(UAFFacetID.computeFacetID(appContext))
                    .build();

            ctx.setRpContext(rpCtxt.toJson());

            req.setContext(ctx.toJson());

            String reqMsg = req.toJson();

            // infoJob is replaced only after the request message has been built. If the facet ID
            // fails, the previous value is kept.
            infoJob = info;
            OnePassLogger.i(TAG,
                    CommonFunctions.xorDecode(""), "");

            // Created on first use and reused on later calls.
            if (uafCallback == null) {
                uafCallback = new UafRequestCallback2(this);
            }

            // The request kind here is 1. sendDeregResponse uses 2 with a different URL.
            RaonHttpRequest.executeRequest(appContext,
                    OPPropertyManager.getUAFRequestUrl(),
                    1, reqMsg, uafCallback);
        } catch (PackageManager.NameNotFoundException e) {

            OnePassLogger.e(TAG,
                    CommonFunctions.xorDecode(""),
                    Version.unscrambleText("") + e.getMessage());

            // Reports code 6024 and passes the exception text as the message, so deliverError
            // skips its lookup.
            deliverError(6024,
                    e.getMessage());

            OnePassLogger.d(TAG,
                    CommonFunctions.xorDecode(""),
                    Version.unscrambleText(""));

            return;
        }

        OnePassLogger.d(TAG,
                Version.unscrambleText(""),
                CommonFunctions.xorDecode(""));

    }

    /**
     * A null message is replaced with RaonResultCode's text for the code. extra is null, so
     * deliverResult never overrides the code.
     */
    void deliverError(int code, String message) {

        OnePassLogger.d(TAG,
                Version.unscrambleText(""),
                CommonFunctions.xorDecode(""));

        OnePassLogger.i(TAG,
                Version.unscrambleText(""),
                CommonFunctions.xorDecode("") + code);

        OnePassLogger.i(TAG,
                Version.unscrambleText(""),
                CommonFunctions.xorDecode("") + message);

        deliverResult(code, message != null ? message : RaonResultCode.getErrorMessage(code, appContext), null);

        OnePassLogger.d(TAG,
                Version.unscrambleText(""),
                CommonFunctions.xorDecode(""));

    }

    /**
     * Builds the result Bundle and posts it to resultHandler. When extra is a
     * CustomChallengeContext, its custom data can replace the code and message.
     */
    final void deliverResult(int code, String message, Object extra) {

        OnePassLogger.d(TAG,
                Version.unscrambleText(""),
                CommonFunctions.xorDecode(""));

        OnePassLogger.i(TAG,
                Version.unscrambleText(""),
                CommonFunctions.xorDecode("") + code);

        OnePassLogger.i(TAG,
                Version.unscrambleText(""),
                CommonFunctions.xorDecode("") + message);

        String msg = message;

        CustomChallengeContext challengeCtx = null;

        if (extra instanceof CustomChallengeContext) {
            challengeCtx = (CustomChallengeContext) extra;
        }

        Message msgObj = resultHandler.obtainMessage();
        Bundle bundle = new Bundle();

        // The override is attempted only when the code is not 1200 and extra is a
        // CustomChallengeContext.
        if (code != 1200 && challengeCtx != null) {

            try {
                String encodedCustomData = challengeCtx.getCustomData();

                // The custom data is Base64URL-decoded and the bytes are parsed as JSON into
                // result code and message.
                CustomDataResContext ob = CustomDataResContext.fromJson(new String(Base64URLHelper.decode(encodedCustomData)));

                String resultCode = ob.getResultCode();
                String resultMsg = ob.getResultMsg();

                OnePassLogger.i(TAG,
                        Version.unscrambleText(""),
                        CommonFunctions.xorDecode("") + resultCode);

                OnePassLogger.i(TAG,
                        Version.unscrambleText(""),
                        CommonFunctions.xorDecode("") + resultMsg);


                // The override needs both values to be non-empty. For example, resultCode "3001"
                // with message "busy" makes RESULT and APPENDRESULT 3001. If parseInt throws, the
                // catch keeps the original code and message, because msg is only assigned after a
                // successful parse.
                if (!(resultCode == null || resultCode.isEmpty())) {
                    if (!(resultMsg == null || resultMsg.isEmpty())) {
                        code = Integer.parseInt(resultCode);
                        msg = resultMsg;

                        bundle.putInt("APPENDRESULT", code);
                        bundle.putString("APPENDMESSAGE", msg);
                    }
                }
            } catch (Exception e) {

                OnePassLogger.e(TAG,
                        Version.unscrambleText(""),
                        CommonFunctions.xorDecode("") + e.getMessage());
            }
        }

        if (this.jsonWebToken != null && !this.jsonWebToken.isEmpty()) {
            bundle.putString("JsonWebToken", this.jsonWebToken);
        }

        /* 내부에 있는 sessionKey를 전달한다. */
        if (this.sessionKey != null && !this.sessionKey.isEmpty()) {
            bundle.putString("sessionKey", this.sessionKey);
        }

        // These three keys are always present, whichever branch ran above.
        bundle.putString("JOBTYPE", "Dereg");
        bundle.putInt("RESULT", code);
        bundle.putString("MESSAGE", msg);

        msgObj.setData(bundle);
        resultHandler.sendMessage(msgObj);

        OnePassLogger.d(TAG,
                Version.unscrambleText(""),
                CommonFunctions.xorDecode(""));

    }

    /**
     * Posts the transaction ID and result code to the device business URL, with ResponseCallback
     * handling the reply.
     */
    private void sendDeregResponse(String code) {

        OnePassLogger.d(TAG,
                Version.unscrambleText(""),
                CommonFunctions.xorDecode(""));

        OnePassLogger.i(TAG,
                Version.unscrambleText(""),
                CommonFunctions.xorDecode("") + code);

        ResponseDeregContext req = new ResponseDeregContext();
        req.setTrId(OPDataManager.getTransactionID());
        req.setResultCode(code);

        String requestMessage = req.toJson();

        // Created lazily once and reused for later responses.
        if (responseCallback == null) {
            responseCallback = new ResponseCallback(this);
        }

        RaonHttpRequest.executeRequest(appContext,
                OPPropertyManager.getDeviceBizRequestUrl(),
                2, requestMessage,
                responseCallback);

        OnePassLogger.d(TAG,
                Version.unscrambleText(""),
                CommonFunctions.xorDecode(""));

    }

    /**
     * Takes the challenge from the message parsed as a RegistrationRequest. If parsing fails, the
     * challenge stays "". Custom data is built from infoJob, so executeDereg must have run.
     */
    final CustomChallengeContext buildChallengeContext(String uafMsg) {

        OnePassLogger.d(TAG,
                Version.unscrambleText(""),
                CommonFunctions.xorDecode(""));

        String challenge = "";

        try {
            uafMsg = UAFMessage.fromJson(uafMsg).getUafProtocolMessage();

            RegistrationRequest regReq = new RegistrationRequest();
            regReq.fromJson(uafMsg);

            challenge = regReq.getChallenge();
        } catch (Exception e) {

            OnePassLogger.e(TAG,
                    Version.unscrambleText(""),
                    CommonFunctions.xorDecode("") + e.getMessage());
        }

        CustomChallengeContext ctx = new CustomChallengeContext();
        ctx.setServerChallenge(challenge);

        ctx.setCustomData(CommonFunctions.buildEncodedCommands(infoJob,
                appContext, null));

        OnePassLogger.d(TAG,
                Version.unscrambleText(""),
                CommonFunctions.xorDecode(""));

        return ctx;
    }

    /**
     * 등록 요청의 challenge를 교체한다. challenge가 없으면 32바이트 난수를 사용한다.
     *
     * @return String
     */
    String buildRegistrationMessage(String uafMsg, byte[] challenge) {
        OnePassLogger.d(TAG, Version.unscrambleText(""), CommonFunctions.xorDecode(""));

        String uafValue;
        try {
            uafValue = UAFMessage.fromJson(uafMsg).getUafProtocolMessage();
            RegistrationRequest regReq = new RegistrationRequest();
            regReq.fromJson(uafValue);

            // A non-empty caller challenge is kept as given.
            if (challenge != null && challenge.length >= 1) {

            } else {
                // A null or empty challenge is replaced with 32 bytes filled by
                // CryptoHelper.generateRandom.
                int challengeSize = 32;
                challenge = new byte[challengeSize];

                try {
                    CryptoHelper.generateRandom(challenge);

                } catch (AuthException e) {
                }
            }
            // The request is re-serialized with the chosen challenge and wrapped in a new
            // UAFMessage.
            regReq.setChallenge(challenge);

            UAFMessage sendMessage = new UAFMessage();
            sendMessage.setUafProtocolMessage(regReq.toJson());

            uafValue = sendMessage.toJson();
        } catch (Exception e) {
            // Any parse or serialization failure returns an empty string instead of throwing.
            uafValue = "";
            OnePassLogger.e(TAG, Version.unscrambleText(""), CommonFunctions.xorDecode("") + e.getMessage());
        }

        OnePassLogger.d(TAG, Version.unscrambleText(""), CommonFunctions.xorDecode(""));

        return uafValue;
    }
}
