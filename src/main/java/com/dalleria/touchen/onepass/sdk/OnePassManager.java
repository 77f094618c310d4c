/*
 * Lets an app activity configure and launch authentication requests, then routes each result back
 * to the Handler that asked for it. Setters store settings either in instance fields, which are
 * sent as intent extras on the next launch, or in the static OPDataManager and OPPropertyManager,
 * which every instance shares. Each start method checks its key and the result handler, then
 * launchBackgroundActivity registers a PendingRequest under a response key in a static map and
 * starts OPBackgroundActivity for a result. When that flow finishes, deliverResult finds and
 * removes the entry by key and posts the result Bundle to the stored handler. A result handler
 * must be set, by constructor or setResultHandler, before any start call, and release drops the
 * activity and the shared pending map.
 */
package com.dalleria.touchen.onepass.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.client.process.UAFFacetID;
import com.dalleria.onepass.client.constants.OnePassError;
import com.dalleria.onepass.client.exception.OnePassIllegalArgumentException;
import com.dalleria.onepass.common.OnePassUtils;
import com.dalleria.onepass.common.DefaultKeyGenerator;
import com.dalleria.onepass.common.OnePassResultParser;
import com.dalleria.onepass.common.OnePassUtils;
import com.dalleria.onepass.common.logger.OPLoggerManager;
import com.dalleria.onepass.common.logger.OnePassLog;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.context.CustomCmdsContext;
import com.dalleria.onepass.context.DeviceInfoUpdateContext;
import com.dalleria.onepass.data.OPDataManager;
import com.dalleria.onepass.data.OPPropertyManager;
import com.dalleria.onepass.raonhttps.RaonHttpRequest;
import com.dalleria.onepass.structs.InfoQRPUSH;

import java.util.HashMap;
import java.util.Map;

public class OnePassManager {

	public static final String EMPTY_DEFAULT = "";

	public static final int DEFAULT_ZERO = 0;

	public static final String EMPTY_CONTEXT = "";

	public static final String JSON_WEB_TOKEN_KEY = "JsonWebToken";

	public static final String RESULT_MSG_KEY = "resultMsg";

	public static final int ERROR_UNKNOWN_CODE = -2;

	public static final String APPEND_MESSAGE_ACTION = "APPENDMESSAGE";

	public static final String IS_SUPPORTED_DEVICE_KEY = "issupporteddevice";

	public static final String EMPTY_TEXT = "";

	private static final String LOG_TAG = "OnePassManager";

	public static final String RESULT_DATA_KEY = "resultData";

	public static final String EMPTY_VALUE = "";

	public static final String SUPPORTED_AAIDS_KEY = "supportedaaids";

	public static final String ALLOWED_AAID_COUNT_KEY = "allowedaaidcount";

	public static final String EMPTY_STRING = "";

	public static final String BLANK_TEXT = "";

	private static final int COMP_RESULT_PLAIN = 239;

	public static final String LOCAL_FAIL_COUNT_KEY = "localFailCnt";

	/**
	 * Passed as the loading type by startRequestWithKey, startRequestFromBundle and
	 * startQrPushRequest; any negative loading type becomes 5 in the intent.
	 */
	public static final int INVALID_INDEX = -1;

	public static final String TRANSACTION_CONTENT_KEY = "transactionContent";

	public static final String BLANK_VALUE = "";

	public static final String SECURE_TOKEN_KEY = "securetoken";

	public static final String LOCK_DATE_KEY = "lockDt";

	public static final String NO_TEXT = "";

	public static final String RESULT_CODE_KEY = "resultCode";

	public static final String APPEND_RESULT_KEY = "APPENDRESULT";

	public static final String LOCAL_FAIL_ALLOW_COUNT_KEY = "localFailAllowCnt";

	public static final String NO_VALUE = "";

	public static final String PLAIN_DATA_KEY = "plainData";

	/**
	 * Returned by launchBackgroundActivity once the background activity has been started; the real
	 * outcome arrives later as a Message on the result handler.
	 */
	public static final short REQUEST_PENDING_CODE = 1200;

	public static final String PLAIN_DATA_LIST_KEY = "plainDataList";

	public static final String LOCK_STATUS_KEY = "lockStatus";
	
	/**
	 * Used to start the background activity and as the context for device info updates; clearState
	 * sets it to null and no setter restores it.
	 */
	Activity activity;
	/**
	 * Copied into each PendingRequest when it is registered, so replacing it later does not
	 * redirect requests that have already started.
	 */
	Handler resultHandler = null;
	/**
	 * Unlike sendDeviceInfoUpdateStatic, which reports to the shared defaultCallbackHandler, the
	 * instance method reports to this handler.
	 */
	private Handler internalHandler = new InternalResultHandler(this); // receives the device info update response
	private String callbackKey = null;
	/**
	 * Static, so every instance shares it; it is the response target for
	 * sendDeviceInfoUpdateStatic.
	 */
	private static Handler defaultCallbackHandler = new DefaultResultHandler();
	/**
	 * Sent as the "topsUrl" extra on every launch; startRequestFromBundle and startQrPushRequest
	 * overwrite it before launching.
	 */
	private String topsUrl;
	private String siteId;
	private String serviceId;
	private String extraInfo;
	/**
	 * Sent as the "proglayoutresid" extra; 0 is the value when no layout was set.
	 */
	private int progressLayoutResId;
	/**
	 * Added to the intent only when non-null; each element is one byte array to compare.
	 */
	private byte[][] comparePlainData = null;
	private boolean plainDataVisible = false;
	private String plainDataCharset = "UTF-8";
	/**
	 * Response key created by setAllowedAaidCount and sent as the "checkasmstatuskey" extra; null
	 * when no check was requested.
	 */
	private String asmStatusKey = null;
	/**
	 * Cancelled and cleared by clearState.
	 */
	private SessionTask activeSession = null;
	
	// Store pending request info
	private static Map<String, Object> pendingResponses;
	/**
	 * Most recently registered request. takePendingRequest returns it when the map is null, for
	 * example after release has dropped the map; deliverResult clears it after every delivery.
	 */
	private static PendingRequest lastPendingRequest;
	
	/**
	 * No result handler is set here, so every start method returns the illegal-argument code until
	 * setResultHandler is called.
	 */
	public OnePassManager(Activity activity) {
		OnePassLogger.d(LOG_TAG, "OnePassManager", CustomCmdsContext.decode(""));
		this.activity = activity;
		OPDataManager.setCallingPackageName(activity.getPackageName());
		OnePassLogger.d(LOG_TAG, "OnePassManager", OnePassUtils.decode(""));
	}
	
	/**
	 * Stores the handler that will receive results of every request started by this instance.
	 */
	public OnePassManager(Activity activity, Handler resultHandler) {
		OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
		this.activity = activity;
		this.resultHandler = resultHandler;
		this.progressLayoutResId = 0;
		OPDataManager.setCallingPackageName(activity.getPackageName());
		OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
	}

	/**
	 * Static and global: affects every instance through OPDataManager.
	 */
	public static void setOneTouch(boolean oneTouch) {
		OPDataManager.setIsOneTouch(oneTouch);
	}

	/**
	 * Call when the owning activity is finished; the instance cannot launch requests afterwards
	 * because its activity reference is cleared.
	 */
	public void release() {
		OnePassLogger.d(LOG_TAG, "release", OnePassUtils.decode(""));
		clearState();
		OnePassLogger.d(LOG_TAG, "release", CustomCmdsContext.decode(""));
	}
	
	/**
	 * Resets both instance and shared state: it cancels the active session, clears the accepted
	 * and authenticator type lists in OPDataManager, and drops the static pending map. Because
	 * that map is shared, entries registered by other instances are lost too; later deliveries
	 * then fall back to lastPendingRequest.
	 */
	private void clearState() {
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
		activity = null;
		resultHandler = null;
		if (activeSession != null) {
			activeSession.cancel();
			activeSession = null;
		}
		OPDataManager.SetAcceptedList(null);
		OPDataManager.setAuthenticatorTypeList(null);
		if (pendingResponses != null) {
			if (pendingResponses.size() <= 0) {
				pendingResponses.clear();
			}
			pendingResponses = null;
		}
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
	}

	public void setResultHandler(Handler resultHandler) {
		this.resultHandler = resultHandler;
	}
	
	/**
	 * Same as setServiceConfigWithExtra with EMPTY_DEFAULT as the extra info.
	 */
	public void setServiceConfigDefault(String topsUrl, String siteId, String svcId) {
		setServiceConfig(topsUrl, siteId, svcId, EMPTY_DEFAULT);
	}
	public void setServiceConfigWithExtra(String topsUrl, String siteId, String svcId, String extraInfo) {
		setServiceConfig(topsUrl, siteId, svcId, extraInfo);
	}
	/**
	 * Site and service IDs are also pushed into the shared OPDataManager, while the tops URL and
	 * extra info are kept only on this instance.
	 */
	private void setServiceConfig(String topsUrl, String siteId, String svcId, String extraInfo) {
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
		OnePassLogger.i(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode("") + topsUrl);
		OnePassLogger.i(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode("") + siteId);
		OnePassLogger.i(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode("") + svcId);
		OnePassLogger.i(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode("") + extraInfo);
		
		this.topsUrl = topsUrl;
		this.siteId = siteId;
		this.serviceId = svcId;
		this.extraInfo = extraInfo;
		
		OPDataManager.setSiteId(siteId);
		OPDataManager.setSvcId(serviceId);
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
	}
	
	/**
	 * Updates only this instance's URL; the start methods that read a URL from a bundle or QR
	 * payload replace it again.
	 */
	public void setTopsUrl(String topsUrl) {
		this.topsUrl = topsUrl;
	}
	
	/**
	 * The path setters write global properties. The device biz path is appended to the tops URL by
	 * sendDeviceInfoUpdateStatic.
	 */
	public static void setUafRequestPath(String path) {
		OPPropertyManager.SetUAFRequestPath(path);
	}
	public static void setUafResponsePath(String path) {
		OPPropertyManager.SetUAFResponsePath(path);
	}
	public static void setDeviceBizRequestPath(String path) {
		OPPropertyManager.SetDeviceBizRequestPath(path);
	}
	public static void setBizRequestPath(String path) {
		OPPropertyManager.SetBizRequestPath(path);
	}
	public static void setTokenRequestPath(String path) {
		OPPropertyManager.SetTokenRequestPath(path);
	}
	
	/**
	 * Kept for API compatibility; the body is empty, so the flag has no effect.
	 */
	@Deprecated
	public static void setLegacyFlag(boolean flag) {
	}
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	public void setProgressLayoutResId(int progressLayoutResId) {
		OnePassLogger.i(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode("")+progressLayoutResId);
		this.progressLayoutResId = progressLayoutResId;
	}
	/**
	 * Kept for API compatibility; both arguments are ignored.
	 */
	@Deprecated
	public static void setLegacyCompare(boolean legacyCompare, byte[] legacyBiometricData) {
	}
	/**
	 * Stores the array reference as given; it is attached to the next launch intent.
	 */
	public void setComparePlainData(byte[][] comparePlainData) {
		this.comparePlainData = comparePlainData;
	}
	/**
	 * Wraps the single array as a one-element outer array so launches always send a byte[][]
	 * extra.
	 */
	public void setComparePlainDataSingle(byte[] comparePlainData) {
		this.comparePlainData = new byte[1][];
		this.comparePlainData[0] = comparePlainData;
	}
	
	public static void setPopupTitle(String title) {
		OnePassLogger.i(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode("") + title);
		OPDataManager.setPopupTitle(title);
	}
	
	public static void setPopupTheme(int theme) {
		OPDataManager.setPopupTheme(theme);
	}
	
	/**
	 * Computes the UAF facet ID for the calling app; returns null when the computation throws any
	 * exception, after printing the stack trace.
	 */
	public static String getFacetId(Context context) {
		OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
		try {
			return UAFFacetID.computeFacetID(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getDeviceId(Context context) {
		OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
		return OPDataManager.getDeviceID(context);
	}
	
	/**
	 * Static flag that is only stored and read through the two accessors below.
	 */
	private static boolean backgroundFlag;
	
	public static void setBackgroundFlag(boolean backgroundFlag) {
		OnePassManager.backgroundFlag = backgroundFlag;
	}
	
	public static boolean isBackgroundFlag() {
		return backgroundFlag;
	}
	
	/**
	 * Both typefaces are stored globally for every instance.
	 */
	public static void setFonts(Typeface fontNormal, Typeface fontBold) {
		OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
		OPDataManager.setFontNormal(fontNormal);
		OPDataManager.setFontBold(fontBold);
	}

	public void setCallbackKey(String key) {
		this.callbackKey = key;
	}

	public static void setPushId(String pushId) {
		OPDataManager.SetPushID(pushId);
	}

	public static String getEmptyString() {
		return EMPTY_DEFAULT;
	}

	/**
	 * Returns the illegal-argument code for a null or empty key or a missing result handler;
	 * otherwise launches with the default loading type and returns REQUEST_PENDING_CODE.
	 */
	public int startRequestWithKey(String key, int requestCode) {
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
		if (key == null || key.isEmpty()) {
			OnePassLogger.e(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
			OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
			return OnePassError.ILLEGAL_ARGUMENT_ERROR.getCode();
		}
		if (resultHandler == null) {
			OnePassLogger.e(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
			OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
			return OnePassError.ILLEGAL_ARGUMENT_ERROR.getCode();
		}
		int result = launchBackgroundActivity(key, INVALID_INDEX, requestCode);
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
		return result;
	}
	
	/**
	 * Reads the request key and tops URL from the bundle. Bundle.getString returns null for a
	 * missing entry, so topsUrl can become null; a null key makes registerPendingRequest generate
	 * a numeric key.
	 */
	public int startRequestFromBundle(Bundle extras, int requestCode) {
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
		if (extras == null) {
			OnePassLogger.e(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
			OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
			return OnePassError.ILLEGAL_ARGUMENT_ERROR.getCode();
		}
		if (resultHandler == null) {
			OnePassLogger.e(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
			OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
			return OnePassError.ILLEGAL_ARGUMENT_ERROR.getCode();
		}
		String key = extras.getString("");
		topsUrl = extras.getString("topsUrl");
		int result = launchBackgroundActivity(key, INVALID_INDEX, requestCode);
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
		return result;
	}
	
	/**
	 * Parses the payload into an InfoQRPUSH and launches with its transaction ID and tops URL.
	 * pushVersion is used as the request code, so the handler later sees message.what equal to
	 * pushVersion.
	 */
	public int startQrPushRequest(String requestKey, int pushVersion) {
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
		OnePassLogger.i(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode("")+pushVersion);
		if (requestKey == null || requestKey.isEmpty()) {
			OnePassLogger.e(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
			OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
			return OnePassError.ILLEGAL_ARGUMENT_ERROR.getCode();
		}
		
		OnePassLogger.i(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode("")+requestKey);
		int result;
		if (resultHandler == null) {
			OnePassLogger.e(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
			OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
			return OnePassError.ILLEGAL_ARGUMENT_ERROR.getCode();
		}
		
		// If parsing throws OnePassIllegalArgumentException, nothing is launched, topsUrl keeps
		// its previous value, and the exception's code is returned instead of
		// REQUEST_PENDING_CODE.
		try {
			InfoQRPUSH qrPushInfo = OnePassResultParser.parseQrPush(requestKey);
			topsUrl = qrPushInfo.getTopsUrl();
			result = launchBackgroundActivity(qrPushInfo.getTransactionID(), INVALID_INDEX, pushVersion);
		} catch(OnePassIllegalArgumentException e) {
			OnePassLogger.e(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode("")+e.getMessage());
			result = e.getCode();
		}
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
		return result;
	}
	
	/**
	 * Same checks as startRequestWithKey, but it launches with loading type 7.
	 */
	public int startRequest(String key, int requestCode) {
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
		if (key == null || key.isEmpty()) {
			OnePassLogger.e(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
			OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
			return OnePassError.ILLEGAL_ARGUMENT_ERROR.getCode();
		}
		
		if (resultHandler == null) {
			OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
			OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
			return OnePassError.ILLEGAL_ARGUMENT_ERROR.getCode();
		}
		
		int result = launchBackgroundActivity(key, 7, requestCode);
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
		return result;
	}
	
	/**
	 * Registers the pending entry before starting the activity, so the key already maps to a
	 * handler by the time the background side can deliver a result. For example,
	 * startRequest("abc", 100) sends type_loading 7 and response_key "abc", and the handler later
	 * receives a message with what 100. The return value is always REQUEST_PENDING_CODE.
	 */
	private int launchBackgroundActivity(String requestKey, int loadingType, int requestCode) {
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
		
		// Starts the timing that deliverResult ends with logElapsedTime when the result arrives.
		OnePassUtils.recordStartTime(OnePassUtils.decode(""));
		OnePassUtils.recordStartTime(CustomCmdsContext.decode(""));
		String responseKey = registerPendingRequest(requestCode, requestKey);
		
		Intent intent = new Intent(activity, OPBackgroundActivity.class);
		// a negative loading type falls back to the default loading screen
		if (loadingType < 0)
			intent.putExtra("type_loading", 5);
		else
			intent.putExtra("type_loading", loadingType);
		intent.putExtra("response_key", responseKey);
		intent.putExtra("topsUrl", topsUrl);
		intent.putExtra("", requestKey);
		intent.putExtra("proglayoutresid", progressLayoutResId);
		intent.putExtra("plaindatavisible", plainDataVisible);
		intent.putExtra("plaindatacharset", plainDataCharset);
		
		if (comparePlainData != null) {
			intent.putExtra("comparePlainData", comparePlainData);
		}
		intent.putExtra("checkasmstatuskey", asmStatusKey);
		// SINGLE_TOP reuses an instance of the background activity that is already on top, and
		// CLEAR_TOP removes activities above an existing instance, so only one instance is in
		// front.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivityForResult(intent, requestCode);
		// Passing 0 for both animations makes the switch to the background activity appear
		// instantly.
		activity.overridePendingTransition(0, 0);
		
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
		return REQUEST_PENDING_CODE;
	}
	
	/**
	 * Creates the shared map on first use and keys the entry by the request key, or by a generated
	 * numeric key when that is null or empty. Registering the same key twice replaces the earlier
	 * entry, so only the later handler receives that key's result.
	 */
	private String registerPendingRequest(int requestCode, String requestKey) {
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
		OnePassLogger.i(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode("")+requestCode);
		if (pendingResponses == null)
			pendingResponses = new HashMap<String, Object>();
		String key = requestKey;
		if (key == null || key.isEmpty()) {
			DefaultKeyGenerator keyGenerator = new DefaultKeyGenerator();
			key = keyGenerator.nextNumberKey();
		}
		OnePassLogger.i(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode("")+key);
		PendingRequest pendingRequest = new PendingRequest(resultHandler, requestCode);
		pendingResponses.put(key, pendingRequest);
		lastPendingRequest = pendingRequest;
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
		return key;
	}
	
	/**
	 * When the map is null it returns lastPendingRequest whatever key is given; otherwise it
	 * returns null for an unknown key. With remove set, the entry is also taken out of the map.
	 */
	protected static PendingRequest takePendingRequest(String responseKey, boolean remove) {
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
		if (pendingResponses == null) {
			OnePassLogger.w(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
			OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
			return lastPendingRequest;
		}
		
		PendingRequest pendingRequest = (PendingRequest)pendingResponses.get(responseKey);
		if (remove)
			pendingResponses.remove(responseKey);
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
		return pendingRequest;
	}
	
	/**
	 * Static entry point used with the response key carried in the launch intent. If no request
	 * matches, it returns without sending anything. lastPendingRequest is cleared in every case.
	 */
	public static void deliverResult(String responseKey, Bundle bundle) {
		OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
		OnePassLogger.i(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode("") + responseKey);
		OnePassLogger.i(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode("") + bundle);
		PendingRequest pendingRequest = takePendingRequest(responseKey, true);
		lastPendingRequest = null;
		if (pendingRequest == null) {
			OnePassLogger.w(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
			OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
			return;
		}
		
		Handler handler = pendingRequest.handler;
		// obtainMessage binds the message to this handler, and sendMessage queues it on that
		// handler's looper thread rather than running it on the caller's thread.
		Message message = handler.obtainMessage();
		message.setData(bundle);
		message.what = pendingRequest.requestCode;
		handler.sendMessage(message);
		OnePassUtils.logElapsedTime(CustomCmdsContext.decode(""));
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
	}

	/**
	 * Uses the same generator as registerPendingRequest but registers nothing; the caller decides
	 * where to use the key.
	 */
	public String createRequestKey() {
		OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
		DefaultKeyGenerator keyGenerator = new DefaultKeyGenerator();
		OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
		return keyGenerator.nextNumberKey();
	}

	/**
	 * Static state written by sendDeviceInfoUpdateStatic; requestMode is also written by the
	 * instance method.
	 */
	static Context appContext;
	static int requestMode = -1;
	static Handler sharedHandler;
	
	/**
	 * Builds the device info JSON from this instance's activity and posts it asynchronously under
	 * "bizRegPush" to the configured device biz URL. The reply goes to internalHandler. A null or
	 * empty JSON sends nothing and reports nothing to the caller.
	 */
	public void sendDeviceInfoUpdate(String requestUrl, int runMode) {
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
		OnePassLogger.i(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode("")+requestUrl);
		OnePassLogger.i(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode("")+runMode);
		requestMode = runMode;
		
		DeviceInfoUpdateContext deviceInfoUpdateContext = new DeviceInfoUpdateContext(activity, requestUrl);
		deviceInfoUpdateContext.init(activity);
		String jsonData = deviceInfoUpdateContext.toJson();
		if (jsonData != null && !jsonData.isEmpty()) {
			RaonHttpRequest.executeRequestAsync(OPPropertyManager.getDeviceBizRequestUrl(), "bizRegPush", jsonData, internalHandler);
		}
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
	}

	/**
	 * Builds the URL as topsUrl followed by the configured device biz path, so "A" and "/p" give
	 * "A/p". The reply goes to the shared defaultCallbackHandler, while the caller's handler is
	 * kept in sharedHandler.
	 */
	public static void sendDeviceInfoUpdateStatic(String requestUrl, Context context, Handler resultHandler, int runMode, String topsUrl) {
		OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
		OnePassLogger.i(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode("")+requestUrl);
		OnePassLogger.i(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode("")+runMode);
		OnePassLogger.i(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode("")+topsUrl);
		appContext = context;
		sharedHandler = resultHandler;
		requestMode = runMode;
		DeviceInfoUpdateContext deviceInfoUpdateContext = new DeviceInfoUpdateContext(context, requestUrl);
		deviceInfoUpdateContext.init(context);
		String jsonData = deviceInfoUpdateContext.toJson();
		if (jsonData != null && !jsonData.isEmpty()) {
			String deviceBizRequestUrl = topsUrl + OPPropertyManager.getDeviceBizRequestPath();
			RaonHttpRequest.executeRequestAsync(deviceBizRequestUrl, "bizRegPush", jsonData, defaultCallbackHandler);
		}
		OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
	}
	
	/**
	 * Delegates to sendDeviceInfoUpdate with EMPTY_DEFAULT as the request URL.
	 */
	public void sendDeviceInfoUpdateWithCode(int runMode) {
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
		OnePassLogger.i(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode("")+runMode);
		sendDeviceInfoUpdate(EMPTY_DEFAULT, runMode);
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
	}

	/**
	 * Global setting stored in OPPropertyManager and shared by every instance.
	 */
	public static void setCancelPopupEnabled(boolean enabled) {
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
		OnePassLogger.i(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode("")+enabled);
		OPPropertyManager.SetEnableCancelPopup(enabled);
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
	}
	
	public static void setBackKeyEnabled(boolean enabled) {
		OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
		OnePassLogger.i(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode("")+enabled);
		OPPropertyManager.SetEnableBackKey(enabled);
		OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
	}
	
	/**
	 * Sets the writable-log flag in both OPLoggerManager and OPPropertyManager and also updates
	 * OnePassLog.
	 */
	public static void enableWritableLog(boolean enabled) {
		OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
		OPLoggerManager.SetIsWritableLog(enabled);
		OPPropertyManager.SetWriteableLog(enabled);
		OnePassLog.setEnabled(enabled ? true : true);
		OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
	}

	/**
	 * Same flags as enableWritableLog plus the log file name; OnePassLog is not touched here.
	 */
	public static void setWritableLogWithFile(boolean enabled, String logFileName) {
		OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
		OPLoggerManager.SetIsWritableLog(enabled);
		OPPropertyManager.SetWriteableLog(enabled);
		OPPropertyManager.SetLogFileName(logFileName);
		OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
	}
	
	/**
	 * Both values are sent as extras on later launches; the charset starts as "UTF-8".
	 */
	public void setPlainDataVisible(boolean visible, String charsetName) {
		OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
		OnePassLogger.i(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode("")+visible);
		OnePassLogger.i(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode("")+charsetName);
		this.plainDataVisible = visible;
		this.plainDataCharset = charsetName;
		OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
	}

	/**
	 * Static flag that is only stored and read through this setter and getter.
	 */
	private static boolean supportedDeviceFlag;
	public static void setSupportedDeviceFlag(boolean supportedDeviceFlag) {
		OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
		OnePassLogger.i(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode("")+supportedDeviceFlag);
		OnePassManager.supportedDeviceFlag = supportedDeviceFlag;
		OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
	}
	
	public static boolean isSupportedDeviceFlag() {
		return supportedDeviceFlag;
	}
	
	/**
	 * The count is stored as the request code of the new entry, so setAllowedAaidCount(3)
	 * registers a generated key whose result arrives with message.what 3. This also replaces
	 * lastPendingRequest. Zero or a negative count makes later launches send a null status key.
	 */
	public void setAllowedAaidCount(int aaidCount) {
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
		OnePassLogger.i(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode("")+aaidCount);
		// a positive value registers a pending request whose key is sent for the ASM status check
		if (aaidCount > 0) {
			asmStatusKey = registerPendingRequest(aaidCount, null);
		} else {
			asmStatusKey = null;
		}
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
	}
	
	/**
	 * Converts seconds to milliseconds with int arithmetic, for example 30 becomes 30000; the
	 * values are global.
	 */
	public static void setTimeouts(int connectTimeoutSeconds, int readTimeoutSeconds) {
		OPDataManager.SetConnectionTimeoutMillis(connectTimeoutSeconds * 1000);
		OPDataManager.SetReadTimeoutMillis(readTimeoutSeconds * 1000);
	}

	/**
	 * Same checks as the other start methods, but it launches with loading type 9.
	 */
	public int startTransaction(String requestKey, int requestCode) {
		OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
		OnePassLogger.i(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode("")+requestCode);
		if (requestKey == null || requestKey.isEmpty()) {
			OnePassLogger.e(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
			OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
			return OnePassError.ILLEGAL_ARGUMENT_ERROR.getCode();
		}
		
		OnePassLogger.i(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode("")+requestKey);
		int result;
		if (resultHandler == null) {
			OnePassLogger.e(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
			OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
			return OnePassError.ILLEGAL_ARGUMENT_ERROR.getCode();
		}
		
		result = launchBackgroundActivity(requestKey, 9, requestCode);
		OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
		return result;
	}

	/**
	 * Stored globally in OPDataManager for every instance.
	 */
	public static void setLocalAaidAllowList(String[] supportedAaidList) {
		OnePassLogger.d(LOG_TAG, CustomCmdsContext.decode(""), OnePassUtils.decode(""));
		OPDataManager.SetLocalAAIDAllowList(supportedAaidList);
	}
	
	/**
	 * Stores the given device ID through OnePassUtils using the supplied context.
	 */
	public static void initSdk(String deviceId, Context context) {
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
		OnePassLogger.i(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode("")+deviceId);
		OnePassUtils.storeDeviceId(deviceId, context);
		OnePassLogger.d(LOG_TAG, OnePassUtils.decode(""), CustomCmdsContext.decode(""));
	}
}
