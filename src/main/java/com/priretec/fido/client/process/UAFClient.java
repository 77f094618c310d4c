/*
 * Runs one request at a time through a shared singleton. handleIntent resets the shared ASMManager
 * and UAFProcessor state, reads the request type, and hands the intent to UAFProcessor. Each
 * outcome reaches the caller through sendResult. It posts a Message whose what is the request code
 * given to setResponseHandler and whose data bundle carries an int under "resultCode".
 * Intermediate results come back through the inner handler: RESULT_OK goes to
 * UAFProcessor.processResult, and a cancel is reported only once the last available ASM has
 * cancelled. A delivered result calls release, which clears the handler and request code.
 * setResponseHandler must therefore be called before every request, or sendResult drops the
 * result.
 */
package com.priretec.fido.client.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;

import com.priretec.fido.uaf.exception.ErrorCode;
import com.priretec.fido.uaf.exception.UAFException;
import com.dalleria.onepass.client.OPDeregister;
import com.dalleria.onepass.client.OPRegister;
import com.dalleria.onepass.client.fido.uaf.asm.ASMManager;
import com.dalleria.onepass.client.fido.uaf.asm.api.AuthenticateOut;
import com.dalleria.onepass.client.fido.uaf.constants.UAFIntentType;
import com.dalleria.onepass.client.fido.uaf.constants.UafIntentExtra;
import com.dalleria.onepass.client.fido.uaf.messages.AuthenticatorInfo;
import com.dalleria.onepass.client.fido.uaf.messages.GetUAFRequest;
import com.dalleria.onepass.client.fido.uaf.messages.SendUAFResponse;
import com.dalleria.onepass.client.http.OnePassHttpResponse;
import com.dalleria.onepass.common.logger.OnePassLog;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.common.OnePassUtils;
import com.dalleria.onepass.data.OPDataManager;

import java.lang.ref.WeakReference;

public class UAFClient {

	private static final String CLASS_NAME = "UAFClient";
	/**
	 * Created lazily by getInstance and never discarded, so every field below carries over between
	 * requests until resetState or release clears it.
	 */
	private static UAFClient sInstance;
	
	/**
	 * Set by setResponseHandler and nulled by release after each delivered result. While it is
	 * null, sendResult posts nothing.
	 */
	private Handler mainResponseHandler;
	private WeakReference<Context> contextWeakReference;
	/**
	 * Indexed by getAaidForCode with the index encoded in a request code. resetState clears it at
	 * the start of each request.
	 */
	private AuthenticatorInfo[] arrSendAAID = null;
	private String uafType;
	/**
	 * Copied into Message.what of every result. release sets it to -1.
	 */
	private int mRequestCode;
	
	/**
	 * Built with a null Handler, so onReceiveResult runs on whichever thread sends the result. It
	 * forwards resultCode and resultData straight to sendResult.
	 */
	private final ResultReceiver resultReceiver = new ResultReceiver(null) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);

			OnePassLog.d(SendUAFResponse.unscrambleText(""));
			OnePassLogger.d(CLASS_NAME, OnePassHttpResponse.decryptString(""),
					SendUAFResponse.unscrambleText(""));

			sendResult(resultData, resultCode);

			OnePassLogger.d(CLASS_NAME, OnePassHttpResponse.decryptString(""),
					SendUAFResponse.unscrambleText(""));
		}
	};

	/**
	 * Handler's no-argument constructor binds to the Looper of the thread running this
	 * initializer, the thread of the first getInstance call. That thread must have a Looper or
	 * construction throws.
	 */
	private final UafClientResponseHandler uafClientResponseHandler = new UafClientResponseHandler(this);

	/**
	 * The weak reference is replaced on every call, so the Context passed most recently is the one
	 * handleIntent and the inner handler use. Once that Context is collected, get() returns null.
	 */
	public static UAFClient getInstance(Context context) {
		OnePassLogger.d(CLASS_NAME, OPRegister.decodeLiteral(""), AuthenticateOut.decodeXorString(""));
		
		if (null == sInstance) {
			sInstance = new UAFClient();
		}
		
		sInstance.contextWeakReference = new WeakReference<Context>(context);
		
		OnePassLogger.d(CLASS_NAME, OPRegister.decodeLiteral(""), AuthenticateOut.decodeXorString(""));
		return sInstance;
	}

	private UAFClient() {

	}

	/**
	 * Always resets shared state first, so a new intent abandons any request in progress.
	 * UAFException yields its own code cast to short; anything else yields ErrorCode.UNKNOWN. Both
	 * are sent as RESULT_CANCELED.
	 */
	public void handleIntent(Intent intent) {
		OnePassLogger.d(CLASS_NAME, AuthenticateOut.decodeXorString(""), OPRegister.decodeLiteral(""));
		OnePassLog.d(AuthenticateOut.decodeXorString(""));

		ASMManager.clear();
		UAFProcessor.reset();
		resetState();

		Bundle extras = intent.getExtras();
		Context context;
		if (extras != null) {
			// Read only after resetState, so a request without extras reports a null type in any
			// error result.
			uafType = extras.getString(UafIntentExtra.UAFIntentType.name());
		}
		
		context = contextWeakReference.get();

		// processRequest catches failures from UAFProcessor.process itself, so these catches
		// mainly cover ASMManager.init and failures thrown by sendResult.
		try {
			ASMManager.init(context);
			processRequest(context, intent);
		} catch (UAFException e) {
			OnePassLog.d(OPRegister.decodeLiteral("") + e.getMessage() + AuthenticateOut.decodeXorString(""));
			OnePassLogger.e(CLASS_NAME, OPRegister.decodeLiteral(""), AuthenticateOut.decodeXorString("") + e.getMessage());
			
			ASMManager.clear();
			UAFProcessor.reset();

			Intent errorIntent = new Intent();
			errorIntent.putExtra(UafIntentExtra.UAFIntentType.name(), uafType);
			// The code is stored as a short because the inner handler reads errorCode back with
			// Bundle.getShort.
			errorIntent.putExtra(UafIntentExtra.errorCode.name(), (short) e.getExceptionCode());

			sendResult(errorIntent.getExtras(), Activity.RESULT_CANCELED);
		} catch (Exception e) {
			OnePassLog.d(OPRegister.decodeLiteral("") + e.getMessage() + AuthenticateOut.decodeXorString(""));
			OnePassLogger.e(CLASS_NAME, OPRegister.decodeLiteral(""), AuthenticateOut.decodeXorString("") + e.getMessage());

			ASMManager.clear();
			UAFProcessor.reset();

			Intent errorIntent = new Intent();
			errorIntent.putExtra(UafIntentExtra.UAFIntentType.name(), uafType);
			errorIntent.putExtra(UafIntentExtra.errorCode.name(), ErrorCode.UNKNOWN);

			sendResult(errorIntent.getExtras(), Activity.RESULT_CANCELED);
		}
		
		OnePassLogger.d(CLASS_NAME, OPRegister.decodeLiteral(""), AuthenticateOut.decodeXorString(""));
	}


	/**
	 * Sends the same error shape as handleIntent but adds the message extra, filled from
	 * getErrorReason for UAFException or getMessage otherwise.
	 */
	private void processRequest(Context context, Intent intent) {
		OnePassLogger.d(CLASS_NAME, OPRegister.decodeLiteral(""), AuthenticateOut.decodeXorString(""));
		OnePassLog.d(OPRegister.decodeLiteral(""));
		
		try {
			UAFProcessor.process(context, intent);
		} catch (UAFException e) {
			OnePassLogger.e(CLASS_NAME, AuthenticateOut.decodeXorString(""), OPRegister.decodeLiteral("") + e.getMessage());
			
			ASMManager.clear();
			UAFProcessor.reset();

			Intent errorIntent = new Intent();
			errorIntent.putExtra(UafIntentExtra.UAFIntentType.name(), uafType);
			errorIntent.putExtra(UafIntentExtra.errorCode.name(), (short) e.getExceptionCode());
			errorIntent.putExtra(UafIntentExtra.message.name(), e.getErrorReason());
			errorIntent.putExtra(UafIntentExtra.message.name(), e.getErrorReason());
			
			sendResult(errorIntent.getExtras(), Activity.RESULT_CANCELED);
		} catch (Exception e) {
			OnePassLogger.e(CLASS_NAME, AuthenticateOut.decodeXorString(""), OPRegister.decodeLiteral("") + e.getMessage());
			
			ASMManager.clear();
			UAFProcessor.reset();

			Intent errorIntent = new Intent();
			errorIntent.putExtra(UafIntentExtra.UAFIntentType.name(), uafType);
			errorIntent.putExtra(UafIntentExtra.errorCode.name(), ErrorCode.UNKNOWN);
			errorIntent.putExtra(UafIntentExtra.message.name(), e.getMessage());

			sendResult(errorIntent.getExtras(), Activity.RESULT_CANCELED);
		} 
		
		OnePassLogger.d(CLASS_NAME, AuthenticateOut.decodeXorString(""), OPRegister.decodeLiteral(""));
	}

	/**
	 * The handler receives every result, and requestCode becomes its Message.what. Both are
	 * cleared after one result, so this must be repeated for each request.
	 */
	public void setResponseHandler(Handler handler, int requestCode) {
		OnePassLogger.d(CLASS_NAME, OPRegister.decodeLiteral(""), AuthenticateOut.decodeXorString(""));
		OnePassLogger.i(CLASS_NAME, OPRegister.decodeLiteral(""), AuthenticateOut.decodeXorString("") + requestCode);
		
		mainResponseHandler = handler;
		mRequestCode = requestCode;
		
		OnePassLogger.d(CLASS_NAME, OPRegister.decodeLiteral(""), AuthenticateOut.decodeXorString(""));
	}

	public Handler getMainResponseHandler() {
		return mainResponseHandler;
	}

	public Handler getUafClientResponseHandler() {
		return uafClientResponseHandler;
	}
	
	public void setSendAAIDs(AuthenticatorInfo[] arrAAID) {
		OnePassLogger.d(CLASS_NAME, OPRegister.decodeLiteral(""), AuthenticateOut.decodeXorString(""));
		arrSendAAID = arrAAID;
		OnePassLogger.d(CLASS_NAME, OPRegister.decodeLiteral(""), AuthenticateOut.decodeXorString(""));
	}

	public AuthenticatorInfo[] getSendAAIDs() {
		return arrSendAAID;
	}

	/**
	 * Clears only the per-request data. The handler and request code survive until release.
	 */
	private void resetState() {
		OnePassLogger.d(CLASS_NAME, OPRegister.decodeLiteral(""), AuthenticateOut.decodeXorString(""));

		uafType = null;
		arrSendAAID = null;
		
		OnePassLogger.d(CLASS_NAME, OPRegister.decodeLiteral(""), AuthenticateOut.decodeXorString(""));
	}

	private void release() {
		OnePassLogger.d(CLASS_NAME, "release", OPRegister.decodeLiteral(""));
		
		resetState();
		mainResponseHandler = null;
		mRequestCode = -1;
		// Passing null clears the accepted list held by OPDataManager along with the client state.
		OPDataManager.SetAcceptedList(null);
		
		OnePassLogger.d(CLASS_NAME, "release", AuthenticateOut.decodeXorString(""));
	}

	/**
	 * Returns "" rather than null when no authenticator applies. The 0x4000 bit is tested first.
	 * Example: 0x4002 gives index 2, and 0x2001 gives index 1. 0x6001 gives 0x2001, which is 8193
	 * and past any usual array, so the result is "". A code with neither bit leaves the index at
	 * -1 and logs a warning.
	 */
	private String getAaidForCode(int requestCode) {
		OnePassLogger.d(CLASS_NAME, AuthenticateOut.decodeXorString(""), OPRegister.decodeLiteral(""));
		OnePassLogger.i(CLASS_NAME, AuthenticateOut.decodeXorString(""), OPRegister.decodeLiteral("") + requestCode);
		
		// request codes carry the authenticator index above a 0x4000 or 0x2000 base
		int aaidIdx = -1;
		if ((requestCode & 0x4000) == 0x4000) {
			aaidIdx = requestCode - 0x4000;
			
		} else if ((requestCode & 0x2000) == 0x2000) {
			aaidIdx = requestCode - 0x2000;
		}
		
		String aaid = "";

		if (aaidIdx >= 0 && null != arrSendAAID) {
			if (arrSendAAID.length > aaidIdx) {
				AuthenticatorInfo authInfo = arrSendAAID[aaidIdx];
				if(null != authInfo) {
					aaid = authInfo.getAAID();
				}
			}
		} else {
			OnePassLogger.w(CLASS_NAME, AuthenticateOut.decodeXorString(""), 
					OPRegister.decodeLiteral(""));
		}
		
		OnePassLogger.d(CLASS_NAME, AuthenticateOut.decodeXorString(""), OPRegister.decodeLiteral(""));
		return aaid;
	}

	/**
	 * Adds "resultCode" into the given bundle itself, overwriting any existing value, and the
	 * inner handler reads that key back. Without a response handler it returns before release, so
	 * the request state stays in place.
	 */
	public void sendResult(Bundle data, int resultCode) {
		OnePassLog.d(AuthenticateOut.decodeXorString(""));
		
		if (null == data) {
			data = new Bundle();
		}
		
		Message resultMsg = new Message();
		resultMsg.what = mRequestCode;
		data.putInt("resultCode", resultCode);
		resultMsg.setData(data);

		if(null == mainResponseHandler) {
			OnePassLogger.w(CLASS_NAME, OPRegister.decodeLiteral(""), AuthenticateOut.decodeXorString(""));
			
			OnePassLogger.d(CLASS_NAME, OPRegister.decodeLiteral(""), AuthenticateOut.decodeXorString(""));
			return;
		}

		mainResponseHandler.sendMessage(resultMsg);
		// Runs after posting, so the handler and request code are cleared once a result has been
		// delivered.
		release();
		
		OnePassLogger.d(CLASS_NAME, OPRegister.decodeLiteral(""), AuthenticateOut.decodeXorString(""));
	}

	/**
	 * Handles intermediate results. Message.what is the request code, and the data bundle carries
	 * "resultCode" as put by sendResult.
	 */
	private static class UafClientResponseHandler extends Handler {

		final UAFClient uafClient;

		UafClientResponseHandler(UAFClient client) {
			this.uafClient = client;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OnePassLogger.d(CLASS_NAME, OPDeregister.unscrambleText(""), GetUAFRequest.unscrambleText(""));
			
			OnePassUtils.logElapsedTime(OPDeregister.unscrambleText(""));

			Intent intent;
			final int resultCode = msg.getData().getInt("resultCode");
			final int requestCode = msg.what;
			
			OnePassLogger.i(CLASS_NAME, GetUAFRequest.unscrambleText(""), OPDeregister.unscrambleText("") + resultCode);

			// The whole bundle is copied into a fresh Intent so that processResult sees the same
			// extras. The Context passed on may be null if it has been collected.
			if (resultCode == Activity.RESULT_OK) {				
				try {
					intent = new Intent();
			        intent.putExtras(msg.getData());

		            UAFProcessor.processResult(uafClient.contextWeakReference.get(), requestCode, intent);
				} catch (UAFException e) {
					OnePassLog.e(GetUAFRequest.unscrambleText("") + e.getExceptionCode());
					OnePassLogger.e(CLASS_NAME, OPDeregister.unscrambleText(""), 
							GetUAFRequest.unscrambleText("") + e.getMessage());
					
					ASMManager.clear();
					UAFProcessor.reset();

					intent = new Intent();
					intent.putExtra(UafIntentExtra.UAFIntentType.name(), uafClient.uafType);
					intent.putExtra(UafIntentExtra.errorCode.name(), (short) e.getExceptionCode());
					intent.putExtra(UafIntentExtra.message.name(), e.getErrorReason());
					// The AAID comes from the request code of this message, so the caller learns
					// which authenticator failed. It is "" when the code maps to none.
					intent.putExtra(OPDeregister.unscrambleText(""), uafClient.getAaidForCode(requestCode));

					// Lock status details are attached only when the exception carries non-empty
					// error data.
					if (null != e.getErrorData() && !e.getErrorData().isEmpty()) {
						intent.putExtra("lockstatusinfo", e.getErrorData());
					}
					
					uafClient.sendResult(intent.getExtras(), Activity.RESULT_CANCELED);
				} catch (Exception e) {
					OnePassLogger.e(CLASS_NAME, GetUAFRequest.unscrambleText(""),
							 OPDeregister.unscrambleText("") + e.getMessage());
					
					ASMManager.clear();
					UAFProcessor.reset();

					intent = new Intent();
					intent.putExtra(UafIntentExtra.UAFIntentType.name(), uafClient.uafType);
					intent.putExtra(UafIntentExtra.errorCode.name(), ErrorCode.UNKNOWN);
					intent.putExtra(UafIntentExtra.message.name(), e.getMessage());

					uafClient.sendResult(intent.getExtras(), Activity.RESULT_CANCELED);
				}
			} else {				
				OnePassLogger.i(CLASS_NAME, GetUAFRequest.unscrambleText(""), OPDeregister.unscrambleText(""));
				
				// Cancels are counted down rather than reported at once, and failure is sent only
				// when the count equals 1. Example: with three ASMs, two cancels take the count
				// from 3 to 1, and the third cancel sends the failure.
				if (ASMManager.availableASMCount == 1) {
					ASMManager.clear();
					UAFProcessor.reset();

					intent = new Intent();
					intent.putExtra(UafIntentExtra.UAFIntentType.name(), UAFIntentType.UAF_OPERATION_RESULT.name());
					
					// Bundle.getShort returns 0 when errorCode is absent. A NO_ERROR value is
					// replaced by 6046 so that a cancel never reports success.
					short errorCode = msg.getData().getShort(UafIntentExtra.errorCode.name());
					if (errorCode == ErrorCode.NO_ERROR) {
						errorCode = 6046;
					}
					
					intent.putExtra(UafIntentExtra.errorCode.name(), errorCode);

					uafClient.sendResult(intent.getExtras(), Activity.RESULT_CANCELED);
				} else{
					// Decrementing without calling sendResult leaves the handler and request state
					// in place for the remaining ASMs.
					ASMManager.availableASMCount--;
				}
			}
		}
	}
}
