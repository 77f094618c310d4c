/*
 * Runs one authentication request as a staged state machine. Each stage does its work, sets
 * m_currentStage, and posts the next stage number with sendEmptyMessage, so later steps run on
 * later calls to handleMessage. Dialog results come back as messages, and a message with what 0
 * resumes the stage that was recorded last. Stage01 opens database transactions on both helpers,
 * and Stage13 ends them, commits only on status 0, and replies to the calling activity. Between
 * those stages, the request is parsed, the user is verified or a stored UV token is reused,
 * transaction content is confirmed, and a sign command is built, executed and parsed. A single key
 * handle may be chosen, and the assertion is produced.
 */
package com.dalleria.onepass.oms.asm.api.proc_dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.oms.BuildConfig;
import com.dalleria.onepass.common.logger.OnePassLog;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.api.ASMAccessDlgSDKHelper;
import com.dalleria.onepass.oms.asm.api.ASMAuthProc;
import com.dalleria.onepass.oms.asm.api.ASMProcessorActivity;
import com.dalleria.onepass.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.dalleria.onepass.oms.asm.api.dialog.ASMAccessOSFingerDlgHelper;
import com.dalleria.onepass.oms.asm.api.dialog.ASMAccessOSFingerTeeDlgHelper;
import com.dalleria.onepass.oms.asm.api.dialog.ASMAccessPinDlgHelper;
import com.dalleria.onepass.oms.asm.api.dialog.ASMAccessSilentDlgHelper;
import com.dalleria.onepass.oms.asm.command.AuthenticateIn;
import com.dalleria.onepass.oms.asm.command.AuthenticateOut;
import com.dalleria.onepass.oms.asm.command.AuthenticateRequest;
import com.dalleria.onepass.oms.asm.command.AuthenticateResponse;
import com.dalleria.onepass.oms.asm.command.StatusCode;
import com.dalleria.onepass.oms.asm.command.Transaction;
import com.dalleria.onepass.oms.asm.context.AdditionalInfoContext;
import com.dalleria.onepass.oms.asm.context.CustomChallengeContext;
import com.dalleria.onepass.oms.asm.context.CustomCmdsContext;
import com.dalleria.onepass.oms.asm.context.ExtensionContext;
import com.dalleria.onepass.oms.asm.model.AuthenticatorInfo2;
import com.dalleria.onepass.oms.asm.model.ASMDbHelper;
import com.dalleria.onepass.oms.asm.AsmConstants;
import com.dalleria.onepass.oms.asm.utility.ASMUtility;
import com.dalleria.onepass.oms.auth.biometric.FingerprintKeyStore;
import com.dalleria.onepass.oms.auth.biometric.TeeFingerprintUtil;
import com.dalleria.onepass.oms.auth.command.SignCmdResponse;
import com.dalleria.onepass.oms.auth.command.SignCmd;
import com.dalleria.onepass.oms.auth.storage.AuthResponse;
import com.dalleria.onepass.oms.auth.storage.AuthDbHelper;
import com.dalleria.onepass.oms.auth.message.ErrorMessages;
import com.dalleria.onepass.oms.auth.message.SignCommandExecutor;

import etri.fido.auth.common.AuthException;
import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds every piece of per-request state in fields, so one instance serves exactly one request.
 * Call setContext and, where needed, setAdditionalInfo before startStage, because Stage01 already
 * reads m_context and m_additionalInfoContext.
 */
public class ASMAuthenticateHandler extends ASMAuthProc {

	private static final String CLASS_NAME = "ASMAuthenticateHandler";

	/**
	 * The stage numbers run from 1 to 14 and are used as Message.what values. The value 0 is never
	 * a stage, because handleMessage treats it as "continue the current stage".
	 */
	public static final int Stage01_Start = 1;
	public static final int Stage02_VerifyUVToken = 2;
	public static final int Stage03_VerifyUser = 3;
	public static final int Stage04_CheckUserVerification = 4;
	public static final int Stage05_CheckTransactionContent = 5;	
	public static final int Stage06_CheckUserConfirmTC = 6;
	public static final int Stage07_GenerateSignCmd = 7;
	public static final int Stage08_CallAuthSign = 8;
	public static final int Stage09_CheckSignCmdResp = 9;
	public static final int Stage10_SelectOneKeyHandle = 10;
	public static final int Stage11_CheckKeyHandleSelection = 11;
	public static final int Stage12_GenerateAuthenticateOut = 12;
	public static final int Stage13_ReturnAuthenticateResponse = 13;
	public static final int Stage14_ResetEnrollment = 14;

	/**
	 * This is the last stage entered. handleMessage substitutes it when a message arrives with
	 * what 0, so a callback without a stage number resumes here.
	 */
	int m_currentStage;	
	private ASMProcessorActivity m_activity;
	private Context	m_context;
	ASMDbHelper	m_asmDbHelper;
	AuthDbHelper m_authDbHelper;
	ASMAccessDlgHelper m_dlgHelper;
	ASMAccessDlgSDKHelper m_dlgSDKHelper;
	private String m_strRequest;
	AuthenticateRequest m_request;
	AuthenticateIn m_authenticateIn;
	AuthenticatorInfo2 m_authenticator;

    boolean m_isDlgHelper;
	
	private AuthenticateOut m_authenticateOut;
	
	byte[] m_uvToken;
	/**
	 * Wrap key received from the verification dialog in Stage04. Stage08 passes it to the sign
	 * executor outside CURRENT_MODE, and Stage13 overwrites it with zeros.
	 */
	byte[] m_tmpWrapKey;
	/**
	 * Refreshed in handleMessage whenever the incoming message's data carries the looked-up entry.
	 * Otherwise it keeps its previous value.
	 */
	private String AUTH_TOKEN;
	
	/**
	 * Each failing branch sets this status before posting Stage13, which copies it into the
	 * response. A value of 0 also decides whether the database transactions are committed.
	 */
	private short m_statusCode;
	
	/**
	 * Candidate key handles found by getKeyHandles in Stage07. Stage11 narrows the array to the
	 * single handle the user picked.
	 */
	byte[][] m_keyHandles;
	byte[] m_signCmdTLV;
	byte[] m_signRespTLV;
	
	/**
	 * Kept after Stage07 so Stage11 can replace its key handles and re-encode it without
	 * rebuilding the other fields.
	 */
	SignCmd m_signCmd;
	SignCmdResponse m_signResp;
	
	Transaction	m_transaction;
	
	/**
	 * Both strings are set only when a custom challenge is present in Stage07. Stage13 returns
	 * them in a nested bundle, which otherwise stays empty.
	 */
	String m_finalChallenge;
	String m_newCustomChallenge;
	
	AdditionalInfoContext m_additionalInfoContext;
	
	/**
	 * Set by createDlgHelper together with the chosen dialog helper. Stage08 compares it to choose
	 * between FingerprintKeyStore and TeeFingerprintUtil.
	 */
	String mSelectedAaid;
	/**
	 * Stays 0 unless createDlgHelper picks one of the branches that set it to 1. Stages 01, 08 and
	 * 09 compare it to AsmConstants.CURRENT_MODE to choose the in-dialog signing flow.
	 */
	int handlerType = 0;
    
    /**
     * Created once in Stage01 and then reused. It carries the AAID, first key ID, stored wrap key
     * and additional-info fields to every dialog-helper call.
     */
    private Bundle mAddInfo;
    
    
    /**
     * This one-slot array acts as an output parameter for SignCommandExecutor.execute. Stage08
     * clears slot 0 and then checks whether the executor filled it. It starts out holding a
     * zero-length array, not null.
     */
    byte m_keyId[][] = new byte[1][0];

    // runs the stages from the start whenever a message arrives
    Handler handlerTest = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ASMAuthenticateHandler.this.startStageTest();
        }
    };
    
	/**
	 * Stores the activity, raw request JSON and both database helpers. No context is set here, so
	 * setContext must follow before any stage runs.
	 */
	public ASMAuthenticateHandler(ASMProcessorActivity activity, String strRequest, ASMDbHelper asmDbHelper, AuthDbHelper authDbHelper)
	{
        OnePassLogger.d(CLASS_NAME, CLASS_NAME, Transaction.decryptString(""));
		m_activity = activity;
		m_strRequest = strRequest;
		m_asmDbHelper = asmDbHelper;
		m_authDbHelper = authDbHelper;
		m_dlgSDKHelper = null;
		m_tmpWrapKey = null;

		OnePassLogger.d(CLASS_NAME, CLASS_NAME, BuildConfig.decodeString(""));
	}

	/**
	 * Returns the stage last entered. While a dialog is open, this is the stage that is waiting
	 * for the dialog's result.
	 */
	public int getCurrentStage()
	{
		return m_currentStage;
	}
	
	/**
	 * Runs Stage01 synchronously on the caller's thread by calling handleMessage directly. Every
	 * later stage arrives through the message queue.
	 */
	public void startStage()	{
        OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
        
        Message msg = new Message();
        msg.what = Stage01_Start;
        this.handleMessage(msg);
        
        OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
    }
	
	@Override
	public void handleMessage(Message msg) {
        OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));

        // Message.getData creates an empty Bundle when none is attached, so the bundle is never
        // null. Stage13 relies on this when it reads the lock status from it.
        Bundle bundle = msg.getData();
        
        if(bundle != null && bundle.getString(BuildConfig.decodeString("")) != null)
		{
			AUTH_TOKEN = bundle.getString(Transaction.decryptString(""));
		}
        
		// Messages without a stage number continue at m_currentStage. For example, after Stage01
		// records Stage14 and returns, a later message with what 0 runs Stage14.
		if (msg.what==0) {
			msg.what = m_currentStage;
		}

		OnePassLogger.i(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString("") + msg.what);
		
        switch (msg.what) {
		// Parses the request, looks up the authenticator, builds a dialog helper and fills
		// mAddInfo. It then checks evaluation and enrollment and routes to Stage05, Stage03 or
		// Stage02.
		case Stage01_Start:
			m_currentStage = Stage01_Start;

			// Both transactions open before any failure branch. Every failure path posts Stage13,
			// which ends them again.
			m_authDbHelper.beginTransaction();
			
			m_asmDbHelper.beginTransaction();
			
			m_request = this.createAuthenticateRequest();
					
			if (m_request == null) {
                OnePassLogger.e(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
				
				m_statusCode = StatusCode.UAF_ASM_Status_Error;				
				this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				
                OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
				return;
			}
			
			m_authenticateIn = m_request.getAuthenticateIn();

			//checks first authenticator info
			short authenticatorIndex = m_request.getAuthenticatorIndex();
			
			// authenticatorIndex comes from the parsed request. An unknown index fails with the
			// generic error status.
			m_authenticator = m_asmDbHelper.findAuthenticator(authenticatorIndex);
			if(m_authenticator == null){
				m_statusCode = StatusCode.UAF_ASM_Status_Error;
				this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				break;
			}
			
			// The AAID decides which of two helper families drives the dialogs. Later stages
			// branch on m_isDlgHelper to call m_dlgHelper or m_dlgSDKHelper.
			m_isDlgHelper = ASMAccessDlgHelper.isPreDlgHelper(m_authenticator.getAaid());

			if(m_isDlgHelper) {
              
                m_dlgHelper = this.createDlgHelper(m_authenticator.getAaid());
                
                if(m_dlgHelper==null){
                    OnePassLogger.e(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
                    
                    m_statusCode = StatusCode.UAF_ASM_Status_Error;
                    this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    
                    OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
                    return;
                }
                
                // Passes the context to the helper. This is why setContext must be called before
                // startStage.
                m_dlgHelper.setContext(m_context);
			} else {
				
				m_dlgSDKHelper = this.createDlgSDKHelper(m_authenticator.getAaid());
              
                if(m_dlgSDKHelper==null){
                    OnePassLogger.e(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
                    
                    m_statusCode = StatusCode.UAF_ASM_Status_Error;
                    this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    
                    OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
                    return;
                }
			}

			// Only the first key ID of the request goes into mAddInfo. getKeyHandles still looks
			// up all of them later.
			String[] khlist = m_authenticateIn.getKeyIDs();
			if (mAddInfo == null) {
				mAddInfo = new Bundle();
			}
			
			
			if (m_authenticator.getAaid().equals("") || m_authenticator.getAaid().equals("")) {
				mAddInfo.putString(AsmConstants.AAID_KEY, m_authenticator.getAaid());
			}

			if (khlist != null) {
				mAddInfo.putString(AsmConstants.KEY_ID_KEY, khlist[0]);

				OnePassLogger.i(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString("")+khlist[0]);
			}
			
			// Loads the wrap key stored for this AAID so the dialog helpers receive it through
			// mAddInfo under WRAP_KEY_KEY.
			AuthResponse authResponse = m_authDbHelper.getAuthResponse(m_authenticator.getAaid().getBytes());
			byte[] storedWrapKey = authResponse.getWrapKey();
			mAddInfo.putByteArray(AsmConstants.WRAP_KEY_KEY, storedWrapKey);

			// Copies transaction, device, package, service URL and job values for the dialogs when
			// setAdditionalInfo was called beforehand.
			if (m_additionalInfoContext != null) {
			    mAddInfo.putString(AsmConstants.TRANSACTION_ID_KEY, m_additionalInfoContext.getTrId());
			    mAddInfo.putString(AsmConstants.DEVICE_ID_KEY, m_additionalInfoContext.getDeviceId());
				mAddInfo.putString("packageNm", m_additionalInfoContext.getPackageNm());
				mAddInfo.putString(AsmConstants.AAID_KEY, m_authenticator.getAaid());
				mAddInfo.putString("serviceURL", m_additionalInfoContext.getServiceURL());
				mAddInfo.putString("job", m_additionalInfoContext.getJob());
			}

			// If evaluation fails, or enrollment is missing for this helper family, the request
			// ends with status 239. A missing enrollment also triggers resetEnrollment on the
			// helper before replying.
			if (m_isDlgHelper) {
				if(!m_dlgHelper.isEvaluate(mAddInfo))
				{
					m_statusCode = 239;
					this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
					return;
				}

				if(!m_dlgHelper.isEnrollment(mAddInfo))
				{
					//resets the enrollment
					m_dlgHelper.resetEnrollment(m_authenticator.getAaid(), false, mAddInfo);

					m_statusCode = 239;
					this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
					return;
				}
			} else {
				// The SDK helper resets enrollment asynchronously. The stage is parked at Stage14
				// without posting anything, so the next message with what 0 finishes with status
				// 239.
				if(!m_dlgSDKHelper.isEnrollment(mAddInfo))
				{
					//resets the enrollment
					m_dlgSDKHelper.resetEnrollment(msg.getData(), mAddInfo);
					m_currentStage = Stage14_ResetEnrollment;
                    OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
					return;
				}
			}

			// This stored token may be null. In that case the token is never verified and the user
			// goes straight to Stage03.
			m_uvToken = m_asmDbHelper.getUvToken(m_authenticator.getAaid());


			// In CURRENT_MODE the token and lock checks are skipped and the flow jumps to
			// transaction content. User verification then happens inside Stage08 through the
			// dialog helper.
			if (handlerType == AsmConstants.CURRENT_MODE) {
				this.sendEmptyMessage(Stage05_CheckTransactionContent);
                OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
				return;
			}
			
			//checks lockAuth
			ErrorMessages em = new ErrorMessages();
			// A locked authenticator is still sent to Stage03. There the dialog helper is expected
			// to handle the lock state and report back.
			if (em.isLocked(m_context, m_authenticator.getAaid().getBytes())) {
				this.sendEmptyMessage(Stage03_VerifyUser);
                OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
				return;
			}

			if(m_uvToken == null) {
                OnePassLogger.w(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
				
				this.sendEmptyMessage(Stage03_VerifyUser);
                OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
				return;
			}
			
			// A stored token exists and the authenticator is not locked, so the token is checked
			// before asking the user again.
			this.sendEmptyMessage(Stage02_VerifyUVToken);
			
			break;
		case Stage02_VerifyUVToken:
			m_currentStage = Stage02_VerifyUVToken;
			
			ErrorMessages errMsg = new ErrorMessages();
			// A rejected token falls back to interactive verification in Stage03. An accepted
			// token skips Stage03 and Stage04 entirely.
			if (!errMsg.verifyUvToken(m_context, m_uvToken, m_authenticator.getAaid().getBytes())) {
				this.sendEmptyMessage(Stage03_VerifyUser);
                OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
				return;
			}
			
            
			this.sendEmptyMessage(Stage05_CheckTransactionContent);
			break;
		case Stage03_VerifyUser:
            OnePassLog.d(BuildConfig.decodeString(""));
			m_currentStage = Stage03_VerifyUser;
			
			// The SDK helper receives Stage04_CheckUserVerification as the stage to report to. The
			// other helper family is given the message data and mAddInfo only.
			if(m_isDlgHelper) {
                m_dlgHelper.openAuthenticateInputDialog(m_authenticator.getAaid().getBytes(), msg.getData(), mAddInfo);
            } else {
                m_dlgSDKHelper.openAuthDlg(msg.getData(), Stage04_CheckUserVerification, mAddInfo);
            }
			
			break;
		// Interprets the verification result bundle. The flags are tested in a fixed order and the
		// first one set decides the status, so a bundle with both USER_CANCEL and VERIFY_FAIL
		// reports a cancel.
		case Stage04_CheckUserVerification: 
			{
				m_currentStage = Stage04_CheckUserVerification;
				OnePassLog.d(Transaction.decryptString(""));

				Bundle result = msg.getData();
				// A wrap key is kept only when the result carries one. Otherwise any earlier
				// m_tmpWrapKey stays in place.
				byte[] wrapKey = result.getByteArray(BuildConfig.decodeString(""));
				if (wrapKey != null) {
					m_tmpWrapKey = wrapKey;
				}

				if (result.getBoolean(AsmConstants.USER_CANCEL)) {
					m_statusCode = StatusCode.UAF_ASM_Status_User_Cancelled;
					this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
					return;
				}

				if (result.getBoolean(AsmConstants.VERIFY_FAIL)) {
					m_statusCode = StatusCode.UAF_ASM_Status_Custom_TryOvered;
					// This is the only failure that forwards data to Stage13. The lock status text
					// is copied into a fresh message so that Stage13 can add it to the reply
					// bundle.
					Message lockMsg = new Message();
					Bundle lockBundle = new Bundle();
					lockBundle.putString("lockstatusinfo", result.getString("lockstatusinfo"));
					lockMsg.setData(lockBundle);
					lockMsg.what = Stage13_ReturnAuthenticateResponse;
					this.sendMessage(lockMsg);
					OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
					return;
				}

				if (result.getBoolean(AsmConstants.LICENSE_FAIL)) {
					m_statusCode = StatusCode.UAF_ASM_Status_Custom_LicensRerror;
					this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
					return;
				}

				if (result.getBoolean("customkeyfail")) {
					m_statusCode = 239;
					this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
					return;
				}

				if (result.getBoolean(AsmConstants.WRAP_FAIL)) {
					m_statusCode = StatusCode.UAF_ASM_Status_Custom_WrapKey;
					this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
					return;
				}

				if (result.getBoolean("networkerror")) {
					// The network error code is read as an int defaulting to -1 and narrowed to
					// short. For example, a missing code yields status -1.
					m_statusCode = (short)result.getInt(Transaction.decryptString(""), -1);
					this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
					return;
				}

				if (result.getBoolean(AsmConstants.INTERNAL_ERROR)) {
					// A missing or zero internal error code is replaced by the generic error
					// status. This means Stage13 never treats an internal error as success,
					// because success is status 0.
					m_statusCode = result.getShort(AsmConstants.INTERNAL_ERROR_CODE_KEY, (short) 0);
					if (m_statusCode == 0) {
						m_statusCode = StatusCode.UAF_ASM_Status_Error;
					}
					this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
					return;
				}

				// The token from the dialog replaces any previous one and is persisted for this
				// AAID. If it cannot be saved, the request fails before signing.
				m_uvToken = result.getByteArray(AsmConstants.UV_TOKEN_KEY);
				if (!m_asmDbHelper.saveUvToken(m_authenticator.getAaid(), m_uvToken)) {
					m_statusCode = StatusCode.UAF_ASM_Status_Error;
					this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
					return;
				}

				this.sendEmptyMessage(Stage05_CheckTransactionContent);
			}
			break;
		// Shows the transaction content for confirmation, or skips straight to signing when the
		// request carries no transaction.
		case Stage05_CheckTransactionContent:
			OnePassLog.d(BuildConfig.decodeString(""));
			m_currentStage = Stage05_CheckTransactionContent;
			
			Transaction[] tctx = m_authenticateIn.getTransaction();
			if(tctx == null)
			{
				this.sendEmptyMessage(Stage07_GenerateSignCmd);
                OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
				return;
			}
			
			// selectTransaction always returns the first entry. Only that entry is displayed here
			// and later embedded in the sign command.
			m_transaction = selectTransaction(tctx);

            // The content is base64url-decoded. text/plain becomes a String in the platform
            // default charset and image/png is passed on as raw bytes.
            if ("text/plain".equalsIgnoreCase(m_transaction.getContentType())) {
            	String text = new String(Base64URLHelper.decode(m_transaction.getContent()));

                m_activity.openTransactionContentConfirmDialog(text);
            } else if ("image/png".equalsIgnoreCase(m_transaction.getContentType())){
            	byte[] image = Base64URLHelper.decode(m_transaction.getContent());

            	m_activity.openTransactionImageConfirmDialog(image);
            } else {
            	// Any other content type ends the request with the generic error, without showing
            	// a dialog.
            	m_statusCode = StatusCode.UAF_ASM_Status_Error;				
				this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
            }
			
			break;
		case Stage06_CheckUserConfirmTC:
			m_currentStage = Stage06_CheckUserConfirmTC;
			
			Bundle data = msg.getData();			
			// A missing "userconfirm" flag reads as false, so it is treated as a cancel.
			boolean userConfirm = data.getBoolean("userconfirm");

			if(!userConfirm)
			{				
				m_statusCode = StatusCode.UAF_ASM_Status_User_Cancelled;				
				this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
				return;
			}
			
			this.sendEmptyMessage(Stage07_GenerateSignCmd);
		
			break;
		// Builds the encoded sign command: access token, possibly extended final challenge, its
		// hash, and the key handles.
		case Stage07_GenerateSignCmd:
			m_currentStage = Stage07_GenerateSignCmd;
				
			//khAccessToken을 해당 필드에 포함
			byte[] khAccessToken = createKHAccessToken(m_authenticator.getAaid());
			// createKHAccessToken combines the request's appID, the stored auth key for the AAID,
			// and the persona ID and caller ID of the context.
			if(khAccessToken == null){
				m_statusCode = StatusCode.UAF_ASM_Status_Error;
				this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
				return;
			}
			
			AdditionalInfoContext infoContext = m_additionalInfoContext;
			String newFinalChallenge;
			
			// Without additional info or a custom challenge, the request's final challenge is
			// hashed unchanged.
			String customChallenge = (infoContext != null)?infoContext.getCustomChallenge():null;
			
			if (customChallenge == null) {
				newFinalChallenge = m_authenticateIn.getFinalChallenge();
			}
			else {
                newFinalChallenge = m_authenticateIn.getFinalChallenge();
                // The custom challenge JSON gets an extension: one command built from a fresh
                // ExtensionContext, serialized with toJSONB64. ASMUtility then merges it into the
                // final challenge.
                CustomChallengeContext cc = CustomChallengeContext.fromJSON(customChallenge);

                ExtensionContext ctx = new ExtensionContext();
                
                
				// The job type is only read for logging here. It does not change the command that
				// is added.
				String jobType = m_additionalInfoContext.getJobType();
				OnePassLogger.i(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString("")+jobType);

			CustomCmdsContext cmdsContext = new CustomCmdsContext();
			cmdsContext.addCommand(ctx.getObject());
			String extension = cmdsContext.toJSONB64();
			cc.setExtension(extension);

				newFinalChallenge = ASMUtility.getNewFinalChallengeParmas(newFinalChallenge, cc.getCustomChallenge());

				// These values are returned to the caller in Stage13, so the caller can see the
				// exact challenge that was hashed and signed.
				m_finalChallenge = newFinalChallenge;
				m_newCustomChallenge = cc.toJSON();
			}
			
			// The hash comes from hashFinalChallenge, which encodes the string and applies SHA-256
			// through ASMUtility. Any failure there returns null and ends with the generic error.
			byte[] hashedFinalChallenge = hashFinalChallenge(newFinalChallenge);
			if(hashedFinalChallenge == null)
			{
				m_statusCode = StatusCode.UAF_ASM_Status_Error;
				this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				return;
			}

            // This lookup must precede createSignCmdTLV, which reads m_keyHandles. If no usable
            // key handle is found, the request ends with status 239.
            m_keyHandles = getKeyHandles(m_authenticator.getAaid());
            if (m_keyHandles == null) {
                OnePassLogger.w(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
            				
                m_statusCode = 239;
                this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
                return;
            }
			
			m_signCmdTLV = createSignCmdTLV(hashedFinalChallenge, khAccessToken);
			
			if(m_signCmdTLV == null)
			{
				m_statusCode = StatusCode.UAF_ASM_Status_Error;
				this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);				
				return;
			}

			OnePassLogger.i(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
			
			this.sendEmptyMessage(Stage08_CallAuthSign);			
			break;
		// Executes the sign command. Outside CURRENT_MODE this takes one call with the wrap key
		// from Stage04. In CURRENT_MODE the dialog helper and the executor exchange messages until
		// a final result is reached.
		case Stage08_CallAuthSign:
			{
			m_currentStage = Stage08_CallAuthSign;
			SignCommandExecutor sce = new SignCommandExecutor();

			if (handlerType == AsmConstants.CURRENT_MODE) {
				Bundle b = msg.getData();
				// A "resultCode" entry sends the bundle back to the dialog helper and stops here
				// without signing.
				if (b.containsKey("resultCode")) {
					m_dlgHelper.openAuthenticateInputDialog(m_authenticator.getAaid().getBytes(), b, null);
					break;
				}
				//마지막 표시따라 바로 수행 or 돌아가서 인증.
				if (b.getBoolean("final_result")) {
					// On a final result, any error flag in the bundle ends the request through
					// isErrorBundle, and the caller must stop because Stage13 is already posted.
					if(isErrorBundle(msg)) {
						break;
					}
					
					// The value of mSelectedAaid selects FingerprintKeyStore or TeeFingerprintUtil
					// as the key source for the executor.
					if(mSelectedAaid == "") {
						m_signRespTLV = sce.execute(m_context, m_signCmdTLV, FingerprintKeyStore.getInstance(), m_keyId);
					} else {
                        m_signRespTLV = sce.execute(m_context, m_signCmdTLV, TeeFingerprintUtil.getInstance(), m_keyId);
                    }
				} else {
					// The slot is cleared before a non-final call. If the executor fills it, the
					// key ID is handed to the dialog helper to continue, and Stage09 is not posted
					// yet.
					m_keyId[0] = null;
					if(mSelectedAaid == "") {
						m_signRespTLV = sce.execute(m_context, m_signCmdTLV, FingerprintKeyStore.getInstance(), m_keyId);
					} else {
						m_signRespTLV = sce.execute(m_context, m_signCmdTLV, TeeFingerprintUtil.getInstance(), m_keyId);
					}
					
					if (m_keyId[0] != null) {
						b.putByteArray(Transaction.decryptString(""), m_keyId[0]);
						m_dlgHelper.openAuthenticateInputDialog(m_authenticator.getAaid().getBytes(), b, null);
						break;
					}
				}
			} else {
				m_signRespTLV = sce.execute(m_context, m_signCmdTLV, m_tmpWrapKey);
			}
			
			
			// Reached only when signing produced a response that is ready to parse, including the
			// non-CURRENT_MODE path.
			this.sendEmptyMessage(Stage09_CheckSignCmdResp);
			}
			break;
		// Parses the sign response and routes it. A nonzero status ends the request, username
		// entries lead to selection, and otherwise the assertion is built.
		case Stage09_CheckSignCmdResp:
			m_currentStage = Stage09_CheckSignCmdResp;
			// In CURRENT_MODE this message's data is checked for error flags first. A hit has
			// already posted Stage13, so the stage only returns.
			if (handlerType == AsmConstants.CURRENT_MODE) {
				if(isErrorBundle(msg)) {
					OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
					return;
				}
			}
			
			try {
				m_signResp = SignCmdResponse.parse(m_signRespTLV);
			}catch(AuthException e){
				m_statusCode = StatusCode.UAF_ASM_Status_Error;
				this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
				return;
			}
			
			// Authenticator status codes are mapped by getASMErrorCode. For example, status 5
			// becomes ASM status 3.
			if(m_signResp.getStatus() != 0) {
				m_statusCode = getASMErrorCode(m_signResp.getStatus());
				
				this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
				return;
			}
				
			// Entries mean several key handles matched and the user must pick one before a real
			// signature is produced.
			if (m_signResp.getEntries() != null) {
				this.sendEmptyMessage(Stage10_SelectOneKeyHandle);
                OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
				return;
			}
				
			this.sendEmptyMessage(Stage12_GenerateAuthenticateOut);	
			
			break;
		case Stage10_SelectOneKeyHandle:
			m_currentStage = Stage10_SelectOneKeyHandle;
			
			// The selection dialog gets the entries in the order of m_keyHandles. Stage11 relies
			// on this order, because its index addresses that array.
			m_activity.openSelectUserNameDialog(m_signResp.getEntries());
		
			break;
		// Narrows the sign command to the key handle the user picked and signs again in Stage08.
		case Stage11_CheckKeyHandleSelection:
			m_currentStage = Stage11_CheckKeyHandleSelection;
			
			Bundle bd = msg.getData();			
			boolean res = bd.getBoolean(AsmConstants.USER_CANCEL);

			if(res)
			{
				m_statusCode = StatusCode.UAF_ASM_Status_User_Cancelled;
				this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);				
                OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
				return;
			}
			
			int selectedIndex = bd.getInt("usernameindex");
			// With three handles and index 1, m_keyHandles becomes a one-element array holding the
			// handle at position 1. The index must lie within the current array.
			byte[][] selectedKeyIds = new byte[1][];
			selectedKeyIds[0] = m_keyHandles[selectedIndex];

			m_keyHandles = selectedKeyIds;
			
			// Reusing m_signCmd keeps the challenge hash, access token, transaction content and UV
			// token from Stage07. Only the key handles change.
			m_signCmd.setKeyHandles(m_keyHandles);
			
			try {
				m_signCmdTLV = m_signCmd.encode();
			}catch(AuthException e){
				OnePassLogger.e(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString("") + e.getMessage());
				
				m_statusCode = StatusCode.UAF_ASM_Status_Error;
				this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
				return;
			}
						
			this.sendEmptyMessage(Stage08_CallAuthSign);
			break;
		// Builds the successful output: the authenticator's assertion scheme and the base64url
		// text of the raw sign response.
		case Stage12_GenerateAuthenticateOut:
			m_currentStage = Stage12_GenerateAuthenticateOut;
			
			m_authenticateOut = new AuthenticateOut();
			m_authenticateOut.setAssertionScheme(m_authenticator.getAssertionScheme());
			
			byte[] resp = m_signResp.getRaw();
			
			m_authenticateOut.setAssertion(Base64URLHelper.encodeToString(resp));
			
			// This is the only place that sets the OK status. Stage13 attaches the output and
			// commits only when the status equals 0.
			m_statusCode = StatusCode.UAF_ASM_Status_Ok;
			this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
			
			break;
		// Sends the final response to the activity. Every path through the state machine ends
		// here, both success and failure.
		case Stage13_ReturnAuthenticateResponse:
			{
				m_currentStage = Stage13_ReturnAuthenticateResponse;
				// 사용자 선택 후 다시 서명할 수 있도록 응답을 돌려줄 때 지움
				if (m_tmpWrapKey != null) {
					Arrays.fill(m_tmpWrapKey, (byte)0);
				}
				
				AuthenticateResponse response = new AuthenticateResponse();
				response.setStatusCode(m_statusCode);
				// On success both databases are committed before the transactions end. On any
				// other status, ending the transactions without a commit discards the writes from
				// this request.
				if(m_statusCode == 0) {
					response.setResponseData(m_authenticateOut);
					m_authDbHelper.commit();
					m_asmDbHelper.commit();
				}
				
				// If ending a transaction throws, the method returns without calling
				// responseToFidoClient.
				try {
				m_authDbHelper.endTransaction();
				m_asmDbHelper.endTransaction();
				}catch(Exception e) {
                    OnePassLogger.e(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString("")+e.getMessage());
                    OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
					return;					
				}
                String resJson = response.toJson();

                OnePassLogger.i(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString("")+resJson);

                Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString(AsmConstants.MESSAGE_KEY, resJson);

				// The nested bundle carries the custom-challenge values from Stage07. It is added
				// even when empty.
				Bundle a = new Bundle();
				if(m_finalChallenge != null) {
					a.putString(BuildConfig.decodeString(""), m_finalChallenge);
				}

				if(m_newCustomChallenge != null) {
					a.putString(Transaction.decryptString(""), m_newCustomChallenge);
				}

				b.putBundle(BuildConfig.decodeString(""), a);
				
				// `bundle` is this message's data. Only the VERIFY_FAIL path of Stage04 posts
				// Stage13 with a lock status, so other paths add nothing here.
				String lockStatusInfo = bundle.getString("lockstatusinfo");
				if(lockStatusInfo != null && !lockStatusInfo.isEmpty()) {
					b.putString("lockstatusinfo", lockStatusInfo);
				}

				intent.putExtras(b);
				
				// The activity receives the bundle b directly with RESULT_OK, whatever the status.
				// The status is carried inside the JSON.
				m_activity.responseToFidoClient(b, Activity.RESULT_OK);							
			}
			
			break;
		
        // Reached through a message with what 0 after the SDK helper's enrollment reset in
        // Stage01. It always ends with status 239.
        case Stage14_ResetEnrollment:
        	m_statusCode = 239;
			this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);    		
            OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
			return;
        
        
		}

        OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
	}
	
	/**
	 * Checks the flags USER_CANCEL, VERIFY_FAIL, WRAP_FAIL, networkerror and INTERNAL_ERROR in
	 * that order. On the first one set, it records the status, posts Stage13 and returns true, so
	 * the caller must stop. Unlike Stage04, it ignores the license and custom-key flags and
	 * forwards no lock status.
	 */
	boolean isErrorBundle(Message msg)
	{
		OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
        OnePassLogger.i(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString("")+msg);
		Bundle bd = msg.getData();
		
		if(bd == null) {
			OnePassLogger.w(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
            OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
			return false;
		}
		
		boolean res = bd.getBoolean(AsmConstants.USER_CANCEL);
		
		if(res) {
			m_statusCode = StatusCode.UAF_ASM_Status_User_Cancelled;
			this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
            OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
			return true;
		}
		
		res = bd.getBoolean(AsmConstants.VERIFY_FAIL);
		if(res) {
			m_statusCode = StatusCode.UAF_ASM_Status_Custom_TryOvered;
			this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
            OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
			return true;
		}

		res = bd.getBoolean(AsmConstants.WRAP_FAIL);
		if (res) {
			m_statusCode = StatusCode.UAF_ASM_Status_Custom_WrapKey;
			this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
			OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
			return true;
		}
		
		// As in Stage04, the network code defaults to -1 and is narrowed to short.
		res = bd.getBoolean("networkerror");
		if(res) {
			m_statusCode = (short)bd.getInt(BuildConfig.decodeString(""),-1);
			this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
            OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
			return true;
		}
		
		// An internal error without a code, or with code 0, becomes the generic error status, so
		// it can never look like success.
		res = bd.getBoolean(AsmConstants.INTERNAL_ERROR);
		if(res) {
			m_statusCode =  bd.getShort(AsmConstants.INTERNAL_ERROR_CODE_KEY,(short) 0);
			if(m_statusCode == 0) {
				m_statusCode = StatusCode.UAF_ASM_Status_Error;
			}
			this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
            OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
			return true;
		}
		
		OnePassLogger.i(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
        OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
		return false;
	}
	
	/**
	 * Parses m_strRequest. Any exception is logged and mapped to null, which Stage01 turns into
	 * the generic error status.
	 */
	private AuthenticateRequest createAuthenticateRequest()
	{
		OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
		
		AuthenticateRequest req = null;
		
		try {
			req = AuthenticateRequest.parse(m_strRequest);
		}catch(Exception e) {
			OnePassLogger.e(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString("")+e.getMessage());
			OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
			return null;
		}
		
		OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));		
		return req;
	}
	
	/**
	 * Builds the access token from the request's appID, the auth key stored for this AAID, and the
	 * persona ID and caller ID of m_context. A null result makes Stage07 fail.
	 */
	private byte[] createKHAccessToken(String aaid)
	{
        OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
		
		byte[] khAccessToken = ASMUtility.generateKHAccessToken(m_authenticateIn.getAppID().getBytes(), m_asmDbHelper.getAuthKey(aaid), ASMUtility.getPersonaId(m_context), ASMUtility.getCallerID(m_context));

        OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
		
		return khAccessToken;
	}
	
	/**
	 * Must be set before startStage for its values to reach mAddInfo in Stage01 and the custom
	 * challenge in Stage07.
	 */
	public void setAdditionalInfo(AdditionalInfoContext additionalInfo) {
		m_additionalInfoContext = additionalInfo;
	}

	/**
	 * Drops the activity reference. Stages 05, 10 and 13 call m_activity, so they need it set.
	 */
	public void release() {
		m_activity = null;
	}
	
	/**
	 * Finds the stored key handles for this AAID and appID, filtered by the base64url-encoded
	 * caller ID and persona ID of the context. It returns null when either ID is missing or
	 * nothing matches.
	 */
	private byte[][] getKeyHandles(String aaid)
	{
		OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
        OnePassLogger.i(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString("")+aaid);
		
        String appId = m_authenticateIn.getAppID();
        byte[][] keyHandles;
       
        String[] keyIds = m_authenticateIn.getKeyIDs();
        
        byte[] callerId = ASMUtility.getCallerID(m_context);
        if (callerId == null) {
        	OnePassLogger.w(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
        	OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
        	return null;
        }

        String callerIdStr = Base64URLHelper.encodeToString(callerId);
        
        OnePassLogger.i(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString("") + callerIdStr);

        byte[] personaIdBytes = ASMUtility.getPersonaId(m_context);
        if (personaIdBytes == null) {
        	OnePassLogger.w(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
        	OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
        	return null;
        }

        String personaId = Base64URLHelper.encodeToString(personaIdBytes);

        OnePassLogger.i(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString("") + personaId);
        
        // With no key IDs in the request, every handle registered for the AAID, appID, caller and
        // persona is used. It is decoded by base64urlDecoder, which returns null for an empty
        // list.
        if (keyIds == null) {
            String[] retKeyHandles = m_asmDbHelper.findKeyHandles(aaid, appId, callerIdStr, personaId);
            if (retKeyHandles == null) {
            	OnePassLogger.w(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
            	OnePassLogger.w(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));

                OnePassLogger.i(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString("") + appId);
            	OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
            	return null;
            }
            
            m_keyHandles = this.base64urlDecoder(retKeyHandles);
        	OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
            
            return m_keyHandles;
        }
        
        // With key IDs present, each is looked up separately, and IDs without a stored handle are
        // skipped. For example, three IDs with one unknown give two handles in request order.
        int actualNumKeys = 0;
        ArrayList<byte[]> khAl = new ArrayList<byte[]>();
        for (int i = 0; i < keyIds.length; i++) {
            String keyHandleEnc = m_asmDbHelper.findKeyHandle(aaid, appId, callerIdStr, personaId, keyIds[i]);
            
            if (keyHandleEnc == null) {
            	OnePassLogger.w(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
            	OnePassLogger.w(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString("") + aaid);
            	OnePassLogger.w(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString("") + keyIds[i]);
                continue;
            }
            
            byte[] keyHandle = Base64URLHelper.decode(keyHandleEnc);
            actualNumKeys++;
            
            khAl.add(keyHandle);
        }
        
        keyHandles = new byte[actualNumKeys][];        
        khAl.toArray(keyHandles);
        
        OnePassLogger.i(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString("") + actualNumKeys);
        
        // If none of the requested key IDs is found, the result is null, and Stage07 replies with
        // status 239.
        if(actualNumKeys == 0) {
        	OnePassLogger.w(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
        	OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
            return null;
        }
        
    	OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
        return keyHandles;
	}
	
	/**
	 * Fills a new SignCmd from the request and the current fields, keeps it in m_signCmd for
	 * Stage11, and returns its encoded bytes. Encoding failures return null.
	 */
	private byte[] createSignCmdTLV(byte[] challenge, byte[] khAccessToken)
	{
        OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
        
		m_signCmd = new SignCmd();

		short authenticatorIndex = m_request.getAuthenticatorIndex();
		// The index is narrowed to a byte. For example, 200 keeps its low eight bits and reads as
		// -56 when signed.
		m_signCmd.setAuthenticatorIndex((byte)authenticatorIndex);
		
		m_signCmd.setAppId(m_authenticateIn.getAppID().getBytes());
		m_signCmd.setFinalChallengeHash(challenge);
		m_signCmd.setKeyHandles(m_keyHandles);
		m_signCmd.setKhAccessToken(khAccessToken);
		
		// Transaction content is added only after Stage05 selected a transaction. It is the same
		// base64url-decoded bytes the user confirmed.
		if (m_transaction != null) {
			byte[] transactionContent = Base64URLHelper.decode(m_transaction.getContent());
			m_signCmd.setTransactionContent(transactionContent);
		}
		// The UV token comes either from the database (Stage01) or from the verification dialog
		// (Stage04).
		m_signCmd.setUvToken(m_uvToken);
		
		byte[]	signCmdTLV = null;
		try {
			signCmdTLV = m_signCmd.encode();
		}catch(AuthException  e){
			OnePassLogger.e(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString("") + e.getMessage());
			OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
			return null;
		}
		
        OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
		
		return signCmdTLV;
	}
	
	/**
	 * Encodes the string with the charset named by the decrypted string, then hashes it with
	 * SHA-256 through ASMUtility. Either failure returns null.
	 */
	private byte[] hashFinalChallenge(String finalChallenge) {
		OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
		OnePassLogger.i(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString("") + finalChallenge);

		byte[] fc=null;
		try {
            fc = finalChallenge.getBytes(Transaction.decryptString(""));
		}catch(UnsupportedEncodingException  e){
			OnePassLogger.e(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString("")+e.getMessage());
			OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
			return null;
		}
		
		byte[] hashedFinalChallenge = null;
		try {
			hashedFinalChallenge = ASMUtility.hashWithSHA256(fc);			
		}catch(AuthException e){
			OnePassLogger.e(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString("") + e.getMessage());
			OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
			return null;
		}
		
		OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
		return hashedFinalChallenge;
	}
	
	/**
	 * Decodes each base64url string in order into its own byte array. An empty input returns null
	 * instead of an empty array.
	 */
	private byte[][] base64urlDecoder(String[] keyHandlesEnc)
	{
        OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
		
		byte[][] actualKHs = null;
		
		int actualNumKeys = keyHandlesEnc.length;
		if(actualNumKeys == 0) {
            OnePassLogger.w(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
            OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
			return null;
		}
		
		actualKHs = new byte[actualNumKeys][];
		
		for(int i=0; i < actualNumKeys; i++) {
			actualKHs[i] = Base64URLHelper.decode(keyHandlesEnc[i]);
		}
		
        OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
		
		return actualKHs;
	}
	
	/**
	 * Maps authenticator status to ASM status. 2 stays 2, 5 becomes 3, and 253 stays 253. Anything
	 * else, such as 7, becomes 1.
	 */
	private short getASMErrorCode(Short errorCode)
	{
        OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
        OnePassLogger.i(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString("")+errorCode);
		
		if(errorCode.shortValue() == 2) {
            OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
			return 2;
		}
		
		if(errorCode.shortValue() == 5) {
            OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
			return 3;
		}
		
		if(errorCode.shortValue() == 253) {
            OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
			return 253;
		}
		
        OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
		return 1;
	}
	
	/**
	 * Returns a new SDK helper only when none exists yet, passing this handler so the helper can
	 * post results back. Otherwise it returns null, which Stage01 treats as an error.
	 */
	private ASMAccessDlgSDKHelper createDlgSDKHelper(String aaid) {
		OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
        
        OnePassLogger.i(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString("") + aaid);
        
		if (m_dlgSDKHelper == null) {
			
            OnePassLogger.i(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
            
            OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
			return ASMAccessDlgSDKHelper.getInstance(m_context, m_asmDbHelper, m_authDbHelper, this, aaid, m_activity);
		}

		OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
		return null;
	}
	
	/**
	 * Creates a dialog helper only when none exists yet. The AAID checks pick one of several
	 * helper classes and set mSelectedAaid, and the branches that choose
	 * ASMAccessOSFingerTeeDlgHelper also set handlerType to 1. When no branch applies, or a helper
	 * already exists, null is returned and Stage01 fails.
	 */
	private ASMAccessDlgHelper createDlgHelper(String aaid) {		
        OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
        OnePassLogger.i(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString("") + aaid);
        
		if (m_dlgHelper == null) {

            OnePassLogger.i(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
            
			if (aaid.contains("")) {
				mSelectedAaid = "";
				return new ASMAccessOSFingerDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this);
			}
			

			if (aaid.contains("")) {
				handlerType = 1;
				mSelectedAaid = "";
				return new ASMAccessOSFingerTeeDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this);
			}

			if (aaid.contains("")) {
				handlerType = 1;
				mSelectedAaid = "";
				return new ASMAccessOSFingerTeeDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this);
			}
			
			if (aaid.contains("")) {
				mSelectedAaid = "";
				return new ASMAccessPinDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this);
			}
			
			if (aaid.contains("")) {
				mSelectedAaid = "";
				return new ASMAccessSilentDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this);
			}
		}
		

        OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), Transaction.decryptString(""));
		return null;
	}
	
	
	/**
	 * Always takes the first transaction. An empty array here would throw.
	 */
	private Transaction 	selectTransaction(Transaction[] tctx) {
		return tctx[0];
	}
	
	
	/**
	 * The context is used by the dialog helpers, caller and persona ID lookups, the lock and token
	 * checks, and the sign executor.
	 */
	public void setContext(Context context) {
		m_context = context;
	}
	
    /**
     * Runs Stage01 synchronously, exactly like startStage. handlerTest calls it for every message
     * it receives.
     */
    public void startStageTest(){
    	OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
        
    	Message msg = new Message();
        msg.what = Stage01_Start;
    	this.handleMessage(msg);
        
        OnePassLogger.d(CLASS_NAME, Transaction.decryptString(""), BuildConfig.decodeString(""));
    }
	
}
