/*
 * Drives one FIDO UAF registration: executeRegist posts a registration request built from the
 * transaction id, device id and app facet id to the UAF request URL, and the FIDO client's answer
 * comes back through onResult under request code 3501. A successful answer's message goes on to
 * the UAF response URL through sendUafResponse. Every outcome, success or error, ends in
 * sendResultMessage, which posts one bundle to the handler given at construction. Package-private
 * fields carry the job, custom challenge, token and session key between these steps, so
 * executeRegist must store the job before prepareAdditionalInfo or createChallengeContext run.
 */
package com.dalleria.onepass.client;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.client.process.UAFFacetID;
import com.priretec.fido.uaf.auth.assertion.RegAssertion;
import etri.fido.auth.assertion.RegAssertionDecoder;
import etri.fido.auth.common.AuthException;
import com.dalleria.onepass.client.constants.OnePassError;
import com.dalleria.onepass.client.constants.RaonResultCode;
import com.dalleria.onepass.client.fido.uaf.constants.Operation;
import com.dalleria.onepass.client.fido.uaf.constants.UAFIntentType;
import com.dalleria.onepass.client.fido.uaf.constants.UafIntentExtra;
import com.dalleria.onepass.client.fido.uaf.messages.AuthenticatorRegistrationAssertion;
import com.dalleria.onepass.client.fido.uaf.messages.GetUAFRequest;
import com.dalleria.onepass.client.fido.uaf.messages.RegistrationRequest;
import com.dalleria.onepass.client.fido.uaf.messages.RegistrationResponse;
import com.dalleria.onepass.client.fido.uaf.messages.SendUAFResponse;
import com.dalleria.onepass.client.fido.uaf.messages.UAFMessage;
import com.dalleria.onepass.client.fido.uaf.messages.Version;
import com.dalleria.onepass.client.server.api.data.RpContext;
import com.dalleria.onepass.client.server.api.data.UAFContext;
import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;
import etri.fido.auth.crypto.CryptoHelper;
import com.dalleria.onepass.common.logger.OnePassLog;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.common.CommonFunctions;
import com.dalleria.onepass.common.OnePassUtils;
import com.dalleria.onepass.oms.asm.context.AdditionalInfoContext;
import com.dalleria.onepass.context.CustomChallengeContext;
import com.dalleria.onepass.context.CustomDataResContext;
import com.dalleria.onepass.data.OPDataManager;
import com.dalleria.onepass.data.OPPropertyManager;
import com.dalleria.onepass.raonhttps.RaonHttpRequest;
import com.dalleria.onepass.structs.InfoJob;

import java.lang.reflect.Method;

public class OPRegister implements FidoClientBridge.Owner {

	private static final String TAG = "OPRegister";
	private final String trId;
	private final String deviceId;
	final Context appContext;
	/**
	 * Copied into the result bundle under sessionKey only when non-null and non-empty.
	 */
	String sessionKey;
	InfoJob job;
	private final Handler responseHandler;
	private UafResponseCallback uafResponseCallback;
	private UafRequestCallback uafRequestCallback;
	/**
	 * Built with request code 3501, the same code onResult filters on.
	 */
	final FidoClientBridge bridge;

	Handler fidoClientResponseHandler;
	String facetIds;
	/**
	 * Copied into the result bundle under JsonWebToken only when non-null and non-empty.
	 */
	String jsonWebToken;
	/**
	 * When set, it is attached to the response that sendUafResponse posts to the server.
	 */
	CustomChallengeContext customChallenge;
	/**
	 * Holds the most recent UAF message returned by the FIDO client.
	 */
	String lastMessage;

	public OPRegister(Context context, String trId, String deviceId,
			Handler resHandler) {
		this.appContext = context;
		this.trId = trId;
		this.deviceId = deviceId;
		this.responseHandler = resHandler;
		this.bridge = new FidoClientBridge(this, context, 3501);
	}

	/**
	 * Stores the policy's accepted AAIDs from a registration request wrapped in a UAF message. Any
	 * parse failure, including a missing policy, resets the stored list to null, so no list from
	 * an earlier run is kept.
	 */
	final void applyAcceptedAaidList(String uafResponse) {
		OnePassLogger.d(TAG, OPRegister.decodeLiteral(""), Version.unscrambleText(""));
		try {
			UAFMessage uafMessage = UAFMessage.fromJson(uafResponse);
			String decodedUAFMsg = uafMessage.getUafProtocolMessage();
			RegistrationRequest regReq = new RegistrationRequest();
			regReq.fromJson(decodedUAFMsg);
			OPDataManager.SetAcceptedList(regReq.getPolicy().getAcceptedAaids());
		} catch (Exception e) {
			OnePassLogger.e(TAG, OPRegister.decodeLiteral(""), Version.unscrambleText("") + e.getMessage());
			OPDataManager.SetAcceptedList(null);
		}

		OnePassLogger.d(TAG, OPRegister.decodeLiteral(""), Version.unscrambleText(""));
	}

	/**
	 * Rebuilds the shared additional info from the device id, stored transaction id, job, calling
	 * package and business request URL. The old value is cleared first. job must already be set by
	 * executeRegist, or job.getJob() throws.
	 */
	final void prepareAdditionalInfo() {
		OPDataManager.setAdditionalInfo(null);
		AdditionalInfoContext addInfoContext = new AdditionalInfoContext();

		// This local value comes from OnePassUtils and shadows the device id passed to the
		// constructor.
		String deviceId = OnePassUtils.getDeviceId(appContext);
		addInfoContext.setDeviceId(deviceId);
		addInfoContext.setTrId(OPDataManager.getTransactionID());
		addInfoContext.setJob(job.getJob());

		addInfoContext.setPackageNm(OPDataManager.getCallingPackageName());

		addInfoContext.setServiceURL(OPPropertyManager.getDeviceBizRequestUrl());
		OPDataManager.setAdditionalInfo(addInfoContext);
	}

	public void setFacetIds(String facetIds) {
		this.facetIds = facetIds;
	}

	public void setFidoClientResponseHandler(Handler handler) {
		this.fidoClientResponseHandler = handler;
	}

	public void onResult(int reqCode, int resultCode, Bundle data) {
		OnePassLogger.d(TAG, OPRegister.decodeLiteral(""), Version.unscrambleText(""));
		OnePassLogger.i(TAG, OPRegister.decodeLiteral(""), Version.unscrambleText("") + reqCode);
		OnePassLogger.i(TAG, OPRegister.decodeLiteral(""), Version.unscrambleText("") + resultCode);
		OnePassLogger.i(TAG, OPRegister.decodeLiteral(""), Version.unscrambleText("") + data);

		// Results for any other request code are only logged.
		if (reqCode == 3501) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					String uafIntentType = data.getString(UafIntentExtra.UAFIntentType.name());

					if (UAFIntentType.UAF_OPERATION_RESULT.name().equalsIgnoreCase(uafIntentType)) {
						short errorCode = data.getShort(UafIntentExtra.errorCode.name());
						// A nonzero code from the FIDO client is reported through notifyError and
						// ends the run before any server call.
						if (errorCode != 0) {
							notifyError(errorCode, OPRegister.decodeLiteral(""));
							OnePassLogger.d(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral(""));
							return;
						}
						String message = data.getString(UafIntentExtra.message.name());
						// A result without a message sends nothing to the server and reports
						// nothing.
						if (message != null) {
							lastMessage = message;
							sendUafResponse(message);
						}
					}
				} catch (Exception e) {
					// Any exception here, such as a null data bundle with RESULT_OK, is reported
					// as UNDEFINED_ERROR.
					OnePassLogger.e(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral("") + e.getMessage());
					notifyError(OnePassError.UNDEFINED_ERROR.getCode(), null);
				}
			} else {
				// Any non-OK result from the FIDO client counts as a user cancel.
				notifyError(OnePassError.OPERATION_CANCELED.getCode(), null);
			}
		}
		OnePassLogger.d(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral(""));
	}

	/**
	 * Unwraps the FIDO client's UAF message and wraps its protocol message, plus the custom
	 * challenge if one is set, for the server. A message that does not parse reports 6020 with the
	 * parser's text and sends nothing.
	 */
	private void sendUafResponse(String message) {
		OnePassLogger.d(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral(""));
		OnePassLogger.i(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral(""));
		UAFMessage uafMessage = null;
		try {
			uafMessage = UAFMessage.fromJson(message);
		} catch (Exception e) {
			notifyError(6020, e.getMessage());
			OnePassLogger.e(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral("") + e.getMessage());
			OnePassLogger.d(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral(""));
			return;
		}

		SendUAFResponse sendUafRes = new SendUAFResponse();
		sendUafRes.setUafResponse(uafMessage.getUafProtocolMessage());
		if (this.customChallenge != null) {
			sendUafRes.setCustomChallenge(this.customChallenge);
		}

		String sendUafResString = sendUafRes.toJson();

		// The callback is created once per instance and reused by later sends.
		if (this.uafResponseCallback == null) {
			this.uafResponseCallback = new UafResponseCallback(this);
		}
		RaonHttpRequest.executeRequest(
				this.appContext,
				OPPropertyManager.getUAFResponseUrl(),
				2, sendUafResString,
				this.uafResponseCallback);
		OnePassLogger.d(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral(""));
	}

	/**
	 * Builds a GetUAFRequest with operation Reg and a context holding the RpContext JSON, then
	 * posts it to the UAF request URL. If the facet id can't be computed because the package is
	 * not found, it reports 6024 and returns before the job is stored or any request is sent.
	 */
	public void executeRegist(InfoJob job) 
	{
		OnePassLogger.d(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral(""));

		String requestString = null;
		try
		{
			GetUAFRequest request = new GetUAFRequest();
			String operation = Operation.Reg.name();
			request.setOp(operation);
			UAFContext uafContext = new UAFContext();
			RpContext rpc = new RpContext.Builder().setTrID(this.trId)
					.setDeviceId(this.deviceId)
					.setFacetId(UAFFacetID.computeFacetID(this.appContext))
					.build();

			uafContext.setRpContext(rpc.toJson());
			request.setContext(uafContext.toJson());
			requestString = request.toJson();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			OnePassLogger.e(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral("") + e.getMessage());
			notifyError(6024, e.getMessage());
			OnePassLogger.d(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral(""));
			return ;
		}

		// The job is stored only after the request is built; prepareAdditionalInfo and
		// createChallengeContext read it later.
		this.job = job;

		OnePassLogger.i(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral("") + requestString);

		if (this.uafRequestCallback == null)
		{
			this.uafRequestCallback = new UafRequestCallback(
					this);
		}

		RaonHttpRequest.executeRequest(
				this.appContext,
				OPPropertyManager.getUAFRequestUrl(),
				1, requestString,
				this.uafRequestCallback);
	}

	/**
	 * Reports an error with no extra, so sendResultMessage never applies a server custom result to
	 * it. A null message is replaced by the text RaonResultCode gives for the code.
	 */
	void notifyError(int errorCode, String message) {
		if (message == null) {
			message = RaonResultCode.getErrorMessage(errorCode, this.appContext);
		}
		sendResultMessage(errorCode, message, null);
	}

	/**
	 * Posts exactly one message to the response handler carrying the job type Reg, the result code
	 * and the message.
	 */
	final void sendResultMessage(int result, String message, Object extra) {
		OnePassLogger.d(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral(""));
		OnePassLogger.i(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral("") + result);
		OnePassLogger.i(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral("") + message);

		CustomChallengeContext serverResponse = null;
		if (extra instanceof CustomChallengeContext) {
			serverResponse = (CustomChallengeContext) extra;
		}

		Message msg = this.responseHandler.obtainMessage();
		Bundle bundle = new Bundle();
		// Only a result other than 1200 with a CustomChallengeContext extra is checked for a
		// server result inside its Base64URL-encoded JSON custom data. For example, result 6020
		// with custom data carrying code 3001 and a message is reported as 3001 with that message,
		// which is also copied to APPENDRESULT and APPENDMESSAGE.
		if (result != 1200 && serverResponse != null) {
			try {
				String customData = serverResponse.getCustomData();
				CustomDataResContext customDataResContext = CustomDataResContext
						.fromJson(new String(Base64URLHelper.decode(customData)));
				String appendResultCode = customDataResContext.getResultCode();
				String appendResultMessage = customDataResContext.getResultMsg();
				OnePassLogger.i(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral("") + appendResultCode);
				OnePassLogger.i(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral("") + appendResultMessage);

				if (appendResultCode != null && !appendResultCode.isEmpty()
						&& appendResultMessage != null
						&& !appendResultMessage.isEmpty()) {
					// The server's custom result replaces the reported result code and message.
					result = Integer.parseInt(appendResultCode);
					bundle.putInt("APPENDRESULT", result);
					bundle.putString("APPENDMESSAGE", appendResultMessage);
					message = appendResultMessage;
				}
			} catch (Exception e) {
				// A decode, JSON or number-format failure is logged, and the original result and
				// message are kept because parseInt throws before anything is changed.
				OnePassLogger.e(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral("") + e.getMessage());
			}
		}
		if ((this.jsonWebToken != null) && !(this.jsonWebToken.isEmpty())) {
			bundle.putString("JsonWebToken", this.jsonWebToken);
		}

		if ((this.sessionKey != null && !(this.sessionKey.isEmpty()))) {
			bundle.putString("sessionKey", this.sessionKey);
		}

		bundle.putString("JOBTYPE", "Reg");
		bundle.putInt("RESULT", result);
		bundle.putString("MESSAGE", message);

		msg.setData(bundle);
		this.responseHandler.sendMessage(msg);
		OnePassLogger.d(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral(""));
	}

	/**
	 * Pairs the challenge taken from the registration request with custom data encoded from the
	 * stored job. A request that fails to parse is logged, the challenge keeps its initial value,
	 * and the custom data is still built.
	 */
	final CustomChallengeContext createChallengeContext(String uafRequest) {
		OnePassLogger.d(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral(""));
		String serverChallenge = "";
		try {
			UAFMessage uafMessage = UAFMessage.fromJson(uafRequest);
			String decodedUAFMsg = uafMessage.getUafProtocolMessage();
			RegistrationRequest regReq = new RegistrationRequest();
			regReq.fromJson(decodedUAFMsg);
			serverChallenge = regReq.getChallenge();
		} catch (Exception e) {
			OnePassLogger.e(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral("") + e.getMessage());
		}

		CustomChallengeContext customChallenge = new CustomChallengeContext();
		customChallenge.setServerChallenge(serverChallenge);
		// Relies on job having been set by executeRegist.
		String customData = CommonFunctions.buildEncodedCommands(this.job,this.appContext, null);
		customChallenge.setCustomData(customData);
		OnePassLogger.d(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral(""));
		return customChallenge;
	}

	/**
	 * Re-serializes the registration request with the given challenge, or with 32 newly generated
	 * random bytes when that challenge is null or empty, and wraps it in a new UAF message. Any
	 * parse or serialization failure is logged and the initial value is returned.
	 */
	String buildRegistrationRequest(String uafRequest,
			byte[] serverChallenge) {
		OnePassLogger.d(TAG, OPRegister.decodeLiteral(""), Version.unscrambleText(""));
		String newUAFRequest = "";
		try {
			UAFMessage uafMessage = UAFMessage.fromJson(uafRequest);
			String decodedUAFMsg = uafMessage.getUafProtocolMessage();
			RegistrationRequest regReq = new RegistrationRequest();
			regReq.fromJson(decodedUAFMsg);
			if (serverChallenge == null || serverChallenge.length < 1) 
			{
				serverChallenge = new byte[32];
				try {
					CryptoHelper.generateRandom(serverChallenge);
				} catch (AuthException e) {

				}
			}

			regReq.setChallenge(serverChallenge);
			String decodedNewUAFRequest = regReq.toJson();
			// The new wrapper carries only the rewritten protocol message.
			uafMessage = new UAFMessage();
			uafMessage.setUafProtocolMessage(decodedNewUAFRequest);
			newUAFRequest = uafMessage.toJson();
		} catch (Exception e) {
			OnePassLogger.e(TAG, OPRegister.decodeLiteral(""), Version.unscrambleText("") + e.getMessage());
		}
		OnePassLogger.d(TAG, OPRegister.decodeLiteral(""), Version.unscrambleText(""));
		return newUAFRequest;
	}

	/**
	 * Decodes the first assertion of a registration response and returns its AAID at index 0 and
	 * key id at index 1. It returns null if any step fails, including an empty assertion list or
	 * an entry of another type.
	 */
	final String[] parseRegAssertion(String uafResponse) {	
		OnePassLogger.d(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral(""));
		OnePassLog.d(Version.unscrambleText(""));
        OnePassLog.d(OPRegister.decodeLiteral("") + uafResponse);
		String[] aaIDAndKeyIDList = null;
		try 
		{
			UAFMessage uafResponseMessage = UAFMessage.fromJson(uafResponse);
			String uafProtocolMessage = uafResponseMessage.getUafProtocolMessage();
			RegistrationResponse regResponse = new RegistrationResponse();
			regResponse.fromJson(uafProtocolMessage);
			AuthenticatorRegistrationAssertion regAssertionEntry = (AuthenticatorRegistrationAssertion) regResponse.getAssertionList().get(0);
			String assertion = regAssertionEntry.getAssertion();
			byte[] assertionBytes = Base64URLHelper.decode(assertion);
			RegAssertionDecoder regAssertionDecoder = new RegAssertionDecoder();
			RegAssertion regAssertion = regAssertionDecoder.decode(assertionBytes);
			aaIDAndKeyIDList = new String[2];
			// The byte arrays are turned into strings with the platform default charset.
			aaIDAndKeyIDList[0] = new String(regAssertion.getAAID());
			aaIDAndKeyIDList[1] = new String(regAssertion.getKeyId());
		} catch (Exception e) {
			OnePassLogger.e(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral("") + e.getMessage());
		}
		return aaIDAndKeyIDList;
	}

	/**
	 * Calls the looked-up method once for each key id, passing (aaID, keyID). A null or empty list
	 * returns before any lookup.
	 */
	void invokeAssertionCallback(String aaID, String[] keyIDList) 
	{
		OnePassLogger.d(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral(""));
		if (keyIDList == null || keyIDList.length <= 0) 
		{
			return;
		}

		try 
		{
			// The callback class and its static method are looked up by name.
			Class<?> onePassResponseCallbackClass = Class.forName(Version.unscrambleText(""));
			Method onePassResponseCallbackMethod = onePassResponseCallbackClass.getMethod(OPRegister.decodeLiteral(""), String.class, String.class);
			for(String keyID : keyIDList)
			{
				Object[] paramValues = {aaID, keyID};
				// An exception from any call ends the loop, so earlier key ids have already been
				// delivered and later ones are skipped.
				onePassResponseCallbackMethod.invoke(onePassResponseCallbackClass, paramValues);
			}
		}
		catch (Exception e)
		{
			OnePassLogger.e(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral("") + e.getMessage());
		}
		OnePassLogger.d(TAG, Version.unscrambleText(""), OPRegister.decodeLiteral(""));
	}
	
	// Decodes an obfuscated string literal by XOR-ing its characters from the end.
	public static String decodeLiteral(String str) 
	{
		// Walks backward from the last character in pairs: the character at i is XOR-ed with 13
		// and the one before it with 67^13, so the keys alternate starting from the end. For
		// length 3, indices 2 and 0 use 13 and index 1 uses 67^13; for length 4, indices 3 and 1
		// use 13. The output has the same length as the input.
		int len = str.length(), i = len-1, offset;
		char[] arr = new char[len];
		
		while (i >= 0) {
			arr[i] = (char) (str.charAt(i--) ^ 13);
			// Guards the pair's second read so that an odd-length string never reads index -1.
			if ((offset = i) >= 0)
				arr[offset] = (char) (str.charAt(i--) ^ 67^13);
		}
		return new String(arr);
	}
}
