/*
 * Drives one authenticator registration as a chain of numbered stages inside handleMessage. Each
 * stage records itself in mCurrentStage, does its work and posts the next stage with
 * sendEmptyMessage, so results pass from stage to stage through this object's fields rather than
 * through return values. Start opens both database transactions, loads the request and
 * authenticator, picks either an own dialog helper or an SDK dialog helper, and gathers key id,
 * wrap key and optional ids into mAddInfo. Enrollment or verification dialogs then supply a UV
 * token and optional wrap key, after which the command is built from the hashed challenge,
 * processed, parsed and saved. Stage10 commits or just ends both transactions and hands a JSON
 * reply to the activity; setContext must precede startStage because Start already reads m_context.
 */
package com.dalleria.onepass.oms.asm.api.proc_dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.AsmConstants;
import com.dalleria.onepass.oms.asm.api.ASMAccessDlgSDKHelper;
import com.dalleria.onepass.oms.asm.api.ASMProcessorActivity;
import com.dalleria.onepass.oms.asm.api.ASMRegProc;
import com.dalleria.onepass.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.dalleria.onepass.oms.asm.api.dialog.ASMAccessOSFingerDlgHelper;
import com.dalleria.onepass.oms.asm.api.dialog.ASMAccessOSFingerTeeDlgHelper;
import com.dalleria.onepass.oms.asm.api.dialog.ASMAccessPinDlgHelper;
import com.dalleria.onepass.oms.asm.api.dialog.ASMAccessSilentDlgHelper;
import com.dalleria.onepass.oms.asm.command.RegisterOut;
import com.dalleria.onepass.oms.asm.command.RegisterResponse;
import com.dalleria.onepass.oms.asm.command.StatusCode;
import com.dalleria.onepass.oms.asm.context.AdditionalInfoContext;
import com.dalleria.onepass.oms.asm.context.CustomChallengeContext;
import com.dalleria.onepass.oms.asm.context.CustomCmdsContext;
import com.dalleria.onepass.oms.asm.context.ExtensionContext;
import com.dalleria.onepass.oms.asm.model.ASMDbHelper;
import com.dalleria.onepass.oms.asm.model.ASMRegisterInfo;
import com.dalleria.onepass.oms.asm.utility.ASMUtility;
import com.dalleria.onepass.oms.auth.biometric.FingerprintKeyStore;
import com.dalleria.onepass.oms.auth.biometric.TeeFingerprintUtil;
import com.dalleria.onepass.oms.auth.command.AuthRegisterResponse;
import com.dalleria.onepass.oms.auth.command.RegisterCmd;
import com.dalleria.onepass.oms.auth.storage.AuthResponse;
import com.dalleria.onepass.oms.auth.storage.PayloadRecord;
import com.dalleria.onepass.oms.auth.storage.AuthDbHelper;
import com.dalleria.onepass.oms.auth.message.RegisterCommandProcessor;
import com.dalleria.onepass.oms.auth.utility.crypto.SecureSession2;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.crypto.CryptoHelper;
import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class ASMRegisterHandler extends ASMRegProc {
  /**
   * Used only when mIsAsmOwnAuthenticator is true; for any other authenticator the stages call
   * m_dlgSDKHelper instead, so each run works with one of the two helpers.
   */
  ASMAccessDlgHelper m_dlgHelper;
  
  ASMAccessDlgSDKHelper m_dlgSDKHelper;
  
  private String AUTH_TOKEN;
  
  private RegisterOut mRegisterOut;
  
  /**
   * Written by Stage06 and read by Stage07; if Stage06 fails, Stage07 is never posted.
   */
  byte[] mRegisterCommandTLV;
  
  /**
   * Filled by the command processor in Stage07 and parsed in Stage08; on the TEE path it keeps its
   * previous value when no processor call is made.
   */
  byte[] mRegisterResponseTLV;
  
  boolean mIsAsmOwnAuthenticator;
  
  /**
   * Set to true only inside createDlgHelper's TEE branches and never cleared here. It sends
   * Stage04 straight to Stage05, makes Stage07 pick a keystore-based processor call, and makes
   * Stage08 check the incoming bundle for dialog errors first.
   */
  boolean mIsTEEAuthenticatorSelected;
  
  private static final String CLASS_NAME = "ASMRegisterHandler";
  
  /**
   * Set, together with mNewCustomChallenge, only when additional info carries a custom challenge;
   * Stage10 adds each one to the challenge bundle only when it is non-null.
   */
  String mFinalChallenge;
  
  String mNewCustomChallenge;
  
  private Bundle mAddInfo = null;
  
  private Context m_context;
  
  AuthRegisterResponse mRegisterResponse;
  
  /**
   * Thirty-two fresh random bytes per Start. Its Base64URL form goes to the dialogs under
   * KEY_ID_KEY, and on the non-TEE path the raw bytes go to the command processor.
   */
  byte[] mTemporaryKeyId;
  
  /**
   * Replaced only by a non-null wrap key from a dialog bundle in Stage03 or Stage05, and
   * zero-filled in Stage07 once the processor has used it.
   */
  byte[] mTemporaryWrapKey;
  
  /**
   * Comes from the dialog result in Stage03 or Stage05, is stored per aaid in the ASM database,
   * and is then copied into the RegisterCmd.
   */
  byte[] mUVToken;
  
  /**
   * Set by createDlgHelper to a fixed value for whichever branch matched; Stage07 compares it to
   * choose between the FingerprintKeyStore and TeeFingerprintUtil instances.
   */
  String mSelectedAaid;
  
  AdditionalInfoContext m_AdditionalInfoContext;
  
  /**
   * Stores only what the base class takes; the context and additional info come later through
   * their setters.
   */
  public ASMRegisterHandler(ASMProcessorActivity activity, String request, ASMDbHelper asmDbHelper, AuthDbHelper authDbHelper) {
    super(activity, request, asmDbHelper, authDbHelper);
    OnePassLogger.d(CLASS_NAME, "ASMRegisterHandler", PayloadRecord.decodeString(""));
    OnePassLogger.d(CLASS_NAME, "ASMRegisterHandler", SecureSession2.xorDecode(""));
  }
  
  /**
   * Returns the last stage entered; a Stage00_Ready message runs this same stage again.
   */
  public int getCurrentStage() {
    OnePassLogger.i(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode("") + String.valueOf(this.mCurrentStage));
    return this.mCurrentStage;
  }
  
  /**
   * Needs a parsed mRegisterResponse (Stage08) and mSelectedAuthenticator (Start). Every binary
   * value is stored in Base64URL form, the key handle column holds the attestation data rather
   * than a key, and the timestamp is wall-clock milliseconds at the moment of saving.
   */
  private ASMRegisterInfo createASMRegisterInfo() {
    OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
    ASMRegisterInfo registerInfo = new ASMRegisterInfo();
    registerInfo.setAaId(this.mSelectedAuthenticator.getAaid());
    registerInfo.setAppId(this.mASMRequest.getRegisterRequest().getAppID());
    registerInfo.setCallerId(Base64URLHelper.encodeToString(ASMUtility.getCallerID(this.m_context)));
    registerInfo.setTimestamp(System.currentTimeMillis());
    registerInfo.setKeyHandle(Base64URLHelper.encodeToString(this.mRegisterResponse.getAttestationData()));
    byte[] keyId = this.mRegisterResponse.getKeyInfo().getKeyId();
    registerInfo.setKeyId(Base64URLHelper.encodeToString(keyId));
    OnePassLogger.i(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode("") + Base64URLHelper.encodeToString(keyId));
    registerInfo.setPersonaId(Base64URLHelper.encodeToString(ASMUtility.getPersonaId(this.m_context)));
    OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
    return registerInfo;
  }
  
  /**
   * Builds the token from the app id's bytes in the platform default charset, the per-aaid auth
   * key from the ASM database, the persona id and the caller id. Stage06 treats a null result as
   * an error.
   */
  private byte[] createKHAccessToken(String aaid) {
    OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
    OnePassLogger.i(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode("") + aaid);
    byte[] accessToken = ASMUtility.generateKHAccessToken(this.mASMRequest.getRegisterRequest().getAppID().getBytes(), this.mASMDbHelper.getAuthKey(aaid), ASMUtility.getPersonaId(this.m_context), ASMUtility.getCallerID(this.m_context));
    OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
    return accessToken;
  }
  
  /**
   * The authenticator index is narrowed from short to byte, so values above 127 wrap around: an
   * index of 200 is sent as -56. mUVToken must already be set by Stage03 or Stage05. A
   * serialization AuthException is logged and turned into null, which Stage06 reports with the
   * generic error status.
   */
  private byte[] createRegisterCmdTLV(byte[] challengeHash, byte[] khAccessToken) {
    OnePassLogger.d(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
    RegisterCmd registerCmd = new RegisterCmd();
    registerCmd.setAuthenticatorIndex(Byte.valueOf((byte)this.mASMRequest.getAuthenticatorIndex().shortValue()));
    registerCmd.setAppId(this.mASMRequest.getRegisterRequest().getAppID().getBytes());
    registerCmd.setAttestationType(Short.valueOf(this.mASMRequest.getRegisterRequest().getAttestationType()));
    registerCmd.setFinalChallengeHash(challengeHash);
    registerCmd.setKhAccessToken(khAccessToken);
    registerCmd.setUsername(this.mASMRequest.getRegisterRequest().getUsername().getBytes());
    registerCmd.setUvToken(this.mUVToken);
    byte[] commandTLV = null;
    try {
      commandTLV = registerCmd.serialize();
    } catch (AuthException authException) {
      OnePassLogger.e(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString("") + authException.getMessage());
      OnePassLogger.d(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
      return null;
    } 
    OnePassLogger.d(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
    return commandTLV;
  }
  
  /**
   * An existing m_dlgHelper is returned as is, with no flags or mSelectedAaid touched. Otherwise
   * the aaid is tested against each pattern in turn and the first match wins; the two TEE branches
   * also set mIsTEEAuthenticatorSelected. When nothing matches it returns null, and Start then
   * ends with the error status.
   */
  private ASMAccessDlgHelper createDlgHelper(String aaid) {
    OnePassLogger.d(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
    OnePassLogger.i(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString("") + aaid);
    if (null == this.m_dlgHelper) {
      if (aaid.contains("")) {
        this.mSelectedAaid = "";
        OnePassLogger.d(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
        return new ASMAccessOSFingerDlgHelper(this.mActivity, this.mASMDbHelper, this.mAuthDbHelper, this);
      } 
      if (aaid.contains("")) {
        this.mIsTEEAuthenticatorSelected = true;
        this.mSelectedAaid = "";
        OnePassLogger.d(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
        return new ASMAccessOSFingerTeeDlgHelper(this.mActivity, this.mASMDbHelper, this.mAuthDbHelper, this);
      } 
      if (aaid.contains("")) {
        this.mIsTEEAuthenticatorSelected = true;
        this.mSelectedAaid = "";
        OnePassLogger.d(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
        return new ASMAccessOSFingerTeeDlgHelper(this.mActivity, this.mASMDbHelper, this.mAuthDbHelper, this);
      } 
      if (aaid.contains("")) {
        this.mSelectedAaid = "";
        OnePassLogger.d(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
        return new ASMAccessPinDlgHelper(this.mActivity, this.mASMDbHelper, this.mAuthDbHelper, this);
      } 
      if (aaid.contains("")) {
        this.mSelectedAaid = "";
        OnePassLogger.d(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
        return new ASMAccessSilentDlgHelper(this.mActivity, this.mASMDbHelper, this.mAuthDbHelper, this);
      } 
      OnePassLogger.i(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
      OnePassLogger.d(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
      return null;
    } 
    OnePassLogger.i(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
    OnePassLogger.d(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
    return this.m_dlgHelper;
  }
  
  /**
   * Returns a helper from ASMAccessDlgSDKHelper.getInstance only while m_dlgSDKHelper is still
   * null; when a helper is already set it returns null, which Start treats as failure.
   */
  private ASMAccessDlgSDKHelper createDlgSDKHelper(String aaid) {
    OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
    OnePassLogger.i(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode("") + aaid);
    if (this.m_dlgSDKHelper == null) {
      OnePassLogger.i(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
      OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
      return ASMAccessDlgSDKHelper.getInstance(this.m_context, this.mASMDbHelper, this.mAuthDbHelper, this, aaid, this.mActivity);
    } 
    OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
    return null;
  }
  
  /**
   * Turns a non-zero authenticator status into the ASM status sent back: 2 stays 2, 5 becomes 3,
   * and any other value becomes 1. For example, an authenticator status of 7 gives 1.
   */
  private short getASMErrorCode(Short statusCode) {
    OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
    OnePassLogger.i(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode("") + statusCode);
    if (statusCode.shortValue() == 2) {
      OnePassLogger.i(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
      OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
      return 2;
    } 
    if (statusCode.shortValue() == 5) {
      OnePassLogger.i(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
      OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
      return 3;
    } 
    OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
    return 1;
  }
  
  /**
   * Calls handleMessage directly rather than posting, so the Start stage runs on the caller's
   * thread; every later stage is reached through sendEmptyMessage.
   */
  public void startStage() {
    OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
    Message message = new Message();
    message.what = Stage01_Start;
    handleMessage(message);
    OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
  }
  
  // Each message.what is a registration stage; 0 re-runs the current stage.
  @Override
  public void handleMessage(Message message) {
    OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
    // The message keeps its own data bundle, so a re-delivered message can carry new dialog
    // results into whichever stage is in progress.
    if (message.what == Stage00_Ready)
      message.what = this.mCurrentStage; 
    Bundle bundle = message.getData();
    // Done before the switch, so any stage message that carries this string updates AUTH_TOKEN.
    if (null != bundle && null != bundle.getString(PayloadRecord.decodeString("")))
      this.AUTH_TOKEN = bundle.getString(SecureSession2.xorDecode("")); 
    OnePassLogger.i(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode("") + message.what);
    switch (message.what) {
      case Stage01_Start:
        this.mCurrentStage = Stage01_Start;
        // Both transactions are opened before anything can fail. Commit and endTransaction happen
        // only in Stage10, so each later failure posts Stage10 rather than returning plainly.
        this.mAuthDbHelper.beginTransaction();
        this.mASMDbHelper.beginTransaction();
        this.mASMRequest = createRegisterRequest();
        if (this.mASMRequest == null) {
          this.mASMResponseCode = StatusCode.UAF_ASM_Status_Error;
          sendEmptyMessage(Stage10_ReturnRegisterResponse);
          OnePassLogger.e(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          return;
        } 
        // The authenticator is looked up by the index the request names; an unknown index yields
        // null and ends the run with the error status.
        this.mSelectedAuthenticator = this.mASMDbHelper.findAuthenticator(this.mASMRequest.getAuthenticatorIndex().shortValue());
        if (this.mSelectedAuthenticator == null) {
          this.mASMResponseCode = StatusCode.UAF_ASM_Status_Error;
          sendEmptyMessage(Stage10_ReturnRegisterResponse);
          OnePassLogger.e(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          return;
        } 
        // This choice fixes the path for the whole run: Stages 02, 04 and 07 read
        // mIsAsmOwnAuthenticator to decide which helper to call, and the SDK path goes through
        // Stage11 first.
        this.mIsAsmOwnAuthenticator = ASMAccessDlgHelper.isPreDlgHelper(this.mSelectedAuthenticator.getAaid());
        if (this.mIsAsmOwnAuthenticator) {
          this.m_dlgHelper = createDlgHelper(this.mSelectedAuthenticator.getAaid());
          if (null == this.m_dlgHelper) {
            this.mASMResponseCode = StatusCode.UAF_ASM_Status_Error;
            sendEmptyMessage(Stage10_ReturnRegisterResponse);
            OnePassLogger.e(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
            OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
            return;
          } 
          this.m_dlgHelper.setContext(this.m_context);
        } else {
          this.m_dlgSDKHelper = createDlgSDKHelper(this.mSelectedAuthenticator.getAaid());
          if (null == this.m_dlgSDKHelper) {
            this.mASMResponseCode = StatusCode.UAF_ASM_Status_Error;
            sendEmptyMessage(Stage10_ReturnRegisterResponse);
            OnePassLogger.e(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
            OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
            return;
          } 
        } 
        if (null != this.mTemporaryKeyId)
          this.mTemporaryKeyId = null; 
        // A new 32-byte array per Start, so a key id left over from an earlier run is never
        // reused.
        this.mTemporaryKeyId = new byte[32];
        try {
          CryptoHelper.generateRandom(this.mTemporaryKeyId);
        } catch (AuthException authException) {
          OnePassLogger.e(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode("") + authException.getMessage());
          OnePassLogger.e(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          sendEmptyMessage(Stage10_ReturnRegisterResponse);
          OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          return;
        } 
        String keyId = Base64URLHelper.encodeToString(this.mTemporaryKeyId);
        // The bundle is created once and then reused, so an entry written by an earlier Start
        // stays unless the same key is written again.
        if (null == this.mAddInfo)
          this.mAddInfo = new Bundle(); 
        if (this.mSelectedAuthenticator.getAaid().equals("") || this.mSelectedAuthenticator.getAaid().equals(""))
          this.mAddInfo.putString(AsmConstants.AAID_KEY, this.mSelectedAuthenticator.getAaid()); 
        this.mAddInfo.putString(AsmConstants.KEY_ID_KEY, keyId);
        // The stored auth response for this aaid is dereferenced at once, so one must exist in the
        // auth database before registration starts.
        AuthResponse authResponse = this.mAuthDbHelper.getAuthResponse(this.mSelectedAuthenticator.getAaid().getBytes());
        this.mAddInfo.putByteArray(AsmConstants.WRAP_KEY_KEY, authResponse.getWrapKey());
        // Transaction and device ids reach the dialogs only when setAdditionalInfo supplied a
        // context.
        if (this.m_AdditionalInfoContext != null) {
          this.mAddInfo.putString(AsmConstants.TRANSACTION_ID_KEY, this.m_AdditionalInfoContext.getTrId());
          this.mAddInfo.putString(AsmConstants.DEVICE_ID_KEY, this.m_AdditionalInfoContext.getDeviceId());
        } 
        // Own-authenticator routing, tested in order: a failed isEvaluate ends the run; two
        // specific aaids go straight to enrollment, the second after a reset; an authenticator not
        // yet enrolled is reset and enrolled; an enrolled one goes to verification.
        if (this.mIsAsmOwnAuthenticator) {
          if (!this.m_dlgHelper.isEvaluate(this.mAddInfo)) {
            this.mASMResponseCode = 239;
            sendEmptyMessage(Stage10_ReturnRegisterResponse);
            return;
          } 
          if ("".equals(this.mSelectedAuthenticator.getAaid())) {
            sendEmptyMessage(Stage02_Enrollment);
            return;
          } 
          if ("".equals(this.mSelectedAuthenticator.getAaid())) {
            this.m_dlgHelper.resetEnrollment(this.mSelectedAuthenticator.getAaid(), false, this.mAddInfo);
            sendEmptyMessage(Stage02_Enrollment);
            return;
          } 
          if (!this.m_dlgHelper.isEnrollment(this.mAddInfo)) {
            this.m_dlgHelper.resetEnrollment(this.mSelectedAuthenticator.getAaid(), false, this.mAddInfo);
            sendEmptyMessage(Stage02_Enrollment);
            return;
          } 
          sendEmptyMessage(Stage04_Verification);
          OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          return;
        } 
        sendEmptyMessage(Stage11_ResetEnrollment);
        return;
      // Handles the setup dialog's result. Its flags are checked in a fixed order (cancel,
      // license, custom key, wrap, verify, internal error) and the first one set decides the
      // status, so a bundle with both cancel and wrap failure reports a cancel.
      case Stage03_EnrollmentUVTokenWrapKey:
        this.mCurrentStage = Stage03_EnrollmentUVTokenWrapKey;
        bundle = message.getData();
        if (bundle.getBoolean(AsmConstants.USER_CANCEL)) {
          this.mASMResponseCode = StatusCode.UAF_ASM_Status_User_Cancelled;
          sendEmptyMessage(Stage10_ReturnRegisterResponse);
          OnePassLogger.i(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          return;
        } 
        if (bundle.getBoolean(AsmConstants.LICENSE_FAIL)) {
          this.mASMResponseCode = StatusCode.UAF_ASM_Status_Custom_LicensRerror;
          sendEmptyMessage(Stage10_ReturnRegisterResponse);
          OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          return;
        } 
        if (bundle.getBoolean("customkeyfail")) {
          this.mASMResponseCode = 239;
          sendEmptyMessage(Stage10_ReturnRegisterResponse);
          OnePassLogger.e(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          return;
        } 
        if (bundle.getBoolean(AsmConstants.WRAP_FAIL)) {
          this.mASMResponseCode = StatusCode.UAF_ASM_Status_Custom_WrapKey;
          sendEmptyMessage(Stage10_ReturnRegisterResponse);
          OnePassLogger.e(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          return;
        } 
        if (bundle.getBoolean(AsmConstants.VERIFY_FAIL)) {
          this.mASMResponseCode = StatusCode.UAF_ASM_Status_Custom_TryOvered;
          sendEmptyMessage(Stage10_ReturnRegisterResponse);
          OnePassLogger.e(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          return;
        } 
        if (bundle.getBoolean(AsmConstants.INTERNAL_ERROR)) {
          // A missing code reads as 0, which is treated as "no code": an internal error sent
          // without a code ends with UAF_ASM_Status_Error.
          this.mASMResponseCode = bundle.getShort(AsmConstants.INTERNAL_ERROR_CODE_KEY, (short)0);
          if (this.mASMResponseCode == 0)
            this.mASMResponseCode = StatusCode.UAF_ASM_Status_Error; 
          sendEmptyMessage(Stage10_ReturnRegisterResponse);
          OnePassLogger.e(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          return;
        } 
        // A wrap key absent from the bundle keeps the one already stored instead of clearing it.
        byte[] wrapKey = bundle.getByteArray(PayloadRecord.decodeString(""));
        if (null != wrapKey)
          this.mTemporaryWrapKey = wrapKey; 
        this.mUVToken = bundle.getByteArray(AsmConstants.UV_TOKEN_KEY);
        // The UV token is stored per aaid before the command is built; if the save fails the run
        // ends before any command exists.
        if (!this.mASMDbHelper.saveUvToken(this.mSelectedAuthenticator.getAaid(), this.mUVToken)) {
          this.mASMResponseCode = StatusCode.UAF_ASM_Status_Error;
          sendEmptyMessage(Stage10_ReturnRegisterResponse);
          OnePassLogger.e(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
          OnePassLogger.d(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
          return;
        } 
        sendEmptyMessage(Stage06_GenerateRegisterCmd);
        return;
      case Stage04_Verification:
        this.mCurrentStage = Stage04_Verification;
        // TEE authenticators skip the dialog; Stage05 then gets an empty bundle, finds no wrap key
        // or UV token, and stores a null mUVToken.
        if (this.mIsTEEAuthenticatorSelected) {
          sendEmptyMessage(Stage05_VerificationUVTokenWrapKey);
          return;
        } 
        // Only the first entry, with no dialog data yet, reports status 4; re-entries that carry
        // dialog results do not.
        if (message.getData().size() == 0)
          sendASMStatus(4); 
        if (this.mIsAsmOwnAuthenticator) {
          this.m_dlgHelper.openRegisterInputDialog(this.mSelectedAuthenticator.getAaid().getBytes(), message.getData(), this.mAddInfo);
          return;
        } 
        // The SDK helper is told which stage to report to, here Stage05.
        this.m_dlgSDKHelper.openRegDlg(message.getData(), Stage05_VerificationUVTokenWrapKey, this.mAddInfo);
        return;
      case Stage02_Enrollment:
        this.mCurrentStage = Stage02_Enrollment;
        // Same first-entry rule as Stage04: status 4 goes out only while the message has no dialog
        // data.
        if (message.getData().size() == 0)
          sendASMStatus(4); 
        if (this.mIsAsmOwnAuthenticator) {
          this.m_dlgHelper.openSetupDialog(this.mSelectedAuthenticator.getAaid().getBytes(), message.getData(), this.mAddInfo);
          return;
        } 
        this.m_dlgSDKHelper.openSetupDlg(message.getData(), this.mAddInfo);
        return;
      case Stage06_GenerateRegisterCmd:
        this.mCurrentStage = Stage06_GenerateRegisterCmd;
        byte[] khAccessToken = createKHAccessToken(this.mSelectedAuthenticator.getAaid());
        if (khAccessToken == null) {
          this.mASMResponseCode = StatusCode.UAF_ASM_Status_Error;
          sendEmptyMessage(Stage10_ReturnRegisterResponse);
          OnePassLogger.e(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          return;
        } 
        // With a custom challenge, its JSON gets an extension built from a new ExtensionContext
        // wrapped in a CustomCmdsContext and encoded as JSON-B64, then ASMUtility merges it with
        // the request's final challenge. Both results are kept for Stage10. Without one, the
        // request's final challenge is hashed unchanged. The job type is only logged.
        String challenge = (this.m_AdditionalInfoContext != null) ? this.m_AdditionalInfoContext.getCustomChallenge() : null;
        if (challenge == null) {
          challenge = this.mASMRequest.getRegisterRequest().getFinalChallenge();
        } else {
          String requestChallenge = this.mASMRequest.getRegisterRequest().getFinalChallenge();
          CustomChallengeContext customChallengeContext = CustomChallengeContext.fromJSON(challenge);
          ExtensionContext extensionContext = new ExtensionContext();
          String jobType = this.m_AdditionalInfoContext.getJobType();
          OnePassLogger.i(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode("") + jobType);
          CustomCmdsContext customCmdsContext = new CustomCmdsContext();
          customCmdsContext.addCommand(extensionContext.getObject());
          customChallengeContext.setExtension(customCmdsContext.toJSONB64());
          challenge = ASMUtility.getNewFinalChallengeParmas(requestChallenge, customChallengeContext.getCustomChallenge());
          this.mFinalChallenge = challenge;
          this.mNewCustomChallenge = customChallengeContext.toJSON();
        } 
        // SHA-256 yields 32 bytes whatever the challenge length; a null result means encoding or
        // hashing failed inside hashFinalChallenge.
        byte[] challengeHash = hashFinalChallenge(challenge);
        if (challengeHash == null) {
          this.mASMResponseCode = StatusCode.UAF_ASM_Status_Error;
          sendEmptyMessage(Stage10_ReturnRegisterResponse);
          OnePassLogger.e(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          return;
        } 
        this.mRegisterCommandTLV = createRegisterCmdTLV(challengeHash, khAccessToken);
        if (this.mRegisterCommandTLV == null) {
          this.mASMResponseCode = StatusCode.UAF_ASM_Status_Error;
          sendEmptyMessage(Stage10_ReturnRegisterResponse);
          OnePassLogger.e(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          return;
        } 
        sendEmptyMessage(Stage07_CallAuthRegister);
        return;
      case Stage07_CallAuthRegister:
        this.mCurrentStage = Stage07_CallAuthRegister;
        bundle = message.getData();
        // Two routes: TEE authenticators run the processor with a keystore instance, and all
        // others run it with the temporary wrap key and key id.
        RegisterCommandProcessor registerCommandProcessor = new RegisterCommandProcessor();
        if (this.mIsTEEAuthenticatorSelected) {
          // A bundle without "resultCode" marks the first pass, so the processor runs once; a
          // message that already carries a result code skips straight on.
          if (!bundle.containsKey("resultCode")) {
            sendASMStatus(4);
            try {
              // Below API level 23 no processor call is made, so mRegisterResponseTLV keeps its
              // previous value and is null on a fresh run, which then ends with the error status.
              if (Build.VERSION.SDK_INT >= 23)
                if (this.mSelectedAaid == "") {
                  this.mRegisterResponseTLV = registerCommandProcessor.process(this.m_context, this.mRegisterCommandTLV, FingerprintKeyStore.getInstance());
                } else {
                  this.mRegisterResponseTLV = registerCommandProcessor.process(this.m_context, this.mRegisterCommandTLV, TeeFingerprintUtil.getInstance());
                }  
            } catch (AuthException authException) {
              OnePassLogger.e(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode("") + authException.getMessage());
              OnePassLogger.e(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
              // The exception's int code is narrowed to short and sent back as the ASM status.
              this.mASMResponseCode = (short)authException.getCode();
              sendEmptyMessage(Stage10_ReturnRegisterResponse);
              OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
              return;
            } 
            if (this.mRegisterResponseTLV == null) {
              OnePassLogger.e(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
              this.mASMResponseCode = StatusCode.UAF_ASM_Status_Error;
              sendEmptyMessage(Stage10_ReturnRegisterResponse);
              OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
              return;
            } 
          } 
          // For own TEE authenticators the key from the chosen keystore singleton is added to the
          // bundle and the input dialog opens; this branch returns without wiping
          // mTemporaryWrapKey or posting Stage08.
          if (this.mIsAsmOwnAuthenticator) {
            if (Build.VERSION.SDK_INT >= 23)
              if (this.mSelectedAaid == "") {
                bundle.putByteArray(PayloadRecord.decodeString(""), FingerprintKeyStore.getInstance().getKey());
                OnePassLogger.i(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
              } else {
                bundle.putByteArray(SecureSession2.xorDecode(""), TeeFingerprintUtil.getInstance().getKey());
                OnePassLogger.i(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
              }  
            this.m_dlgHelper.openRegisterInputDialog(this.mSelectedAuthenticator.getAaid().getBytes(), bundle, this.mAddInfo);
            return;
          } 
        } else {
          this.mRegisterResponseTLV = registerCommandProcessor.process(this.m_context, this.mRegisterCommandTLV, this.mTemporaryWrapKey, this.mTemporaryKeyId);
        } 
        // Fills the wrap key with zeros in place as soon as the processor has used it, so its
        // bytes do not stay in this object.
        if (null != this.mTemporaryWrapKey)
          Arrays.fill(this.mTemporaryWrapKey, (byte)0); 
        sendEmptyMessage(Stage08_CheckRegisterCmdResp);
        return;
      case Stage05_VerificationUVTokenWrapKey:
        this.mCurrentStage = Stage05_VerificationUVTokenWrapKey;
        bundle = message.getData();
        // The wrap key is taken before the cancel check, so even a cancelled dialog's key replaces
        // the stored one.
        wrapKey = bundle.getByteArray(SecureSession2.xorDecode(""));
        if (null != wrapKey)
          this.mTemporaryWrapKey = wrapKey; 
        // Only cancel and internal-error flags are checked here, unlike Stage03, which also checks
        // license, custom-key, wrap and verify flags.
        if (bundle.getBoolean(AsmConstants.USER_CANCEL)) {
          this.mASMResponseCode = StatusCode.UAF_ASM_Status_User_Cancelled;
          sendEmptyMessage(Stage10_ReturnRegisterResponse);
          OnePassLogger.w(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          return;
        } 
        if (bundle.getBoolean(AsmConstants.INTERNAL_ERROR)) {
          this.mASMResponseCode = bundle.getShort(AsmConstants.INTERNAL_ERROR_CODE_KEY, (short)0);
          if (this.mASMResponseCode == 0)
            this.mASMResponseCode = StatusCode.UAF_ASM_Status_Error; 
          sendEmptyMessage(Stage10_ReturnRegisterResponse);
          OnePassLogger.e(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          return;
        } 
        this.mUVToken = bundle.getByteArray(AsmConstants.UV_TOKEN_KEY);
        if (!this.mASMDbHelper.saveUvToken(this.mSelectedAuthenticator.getAaid(), this.mUVToken)) {
          this.mASMResponseCode = StatusCode.UAF_ASM_Status_Error;
          sendEmptyMessage(Stage10_ReturnRegisterResponse);
          OnePassLogger.e(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          return;
        } 
        sendEmptyMessage(Stage06_GenerateRegisterCmd);
        return;
      case Stage08_CheckRegisterCmdResp:
        this.mCurrentStage = Stage08_CheckRegisterCmdResp;
        // isErrorBundle itself sets the status and posts Stage10, so this stage only has to stop.
        if (this.mIsTEEAuthenticatorSelected && isErrorBundle(message)) {
          OnePassLogger.w(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          return;
        } 
        try {
          this.mRegisterResponse = AuthRegisterResponse.parse(this.mRegisterResponseTLV);
        } catch (AuthException authException) {
          OnePassLogger.e(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode("") + authException.getMessage());
          this.mASMResponseCode = StatusCode.UAF_ASM_Status_Error;
          sendEmptyMessage(Stage10_ReturnRegisterResponse);
          OnePassLogger.e(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          return;
        } 
        // A status of 0 is success; any other goes through getASMErrorCode, so an authenticator
        // status of 5 is returned as 3.
        if (this.mRegisterResponse.getStatusCode().shortValue() != 0) {
          this.mASMResponseCode = getASMErrorCode(this.mRegisterResponse.getStatusCode());
          sendEmptyMessage(Stage10_ReturnRegisterResponse);
          OnePassLogger.e(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          return;
        } 
        sendEmptyMessage(Stage09_GenerateRegisterOut);
        return;
      case Stage09_GenerateRegisterOut:
        this.mCurrentStage = Stage09_GenerateRegisterOut;
        this.mRegisterOut = new RegisterOut();
        // The assertion scheme comes from the stored authenticator record, and the assertion bytes
        // are sent Base64URL-encoded.
        this.mRegisterOut.setAssertionScheme(this.mSelectedAuthenticator.getAssertionScheme());
        byte[] assertionBytes = this.mRegisterResponse.getAssertion();
        this.mRegisterOut.setAssertion(Base64URLHelper.encodeToString(assertionBytes));
        ASMRegisterInfo registerInfo = createASMRegisterInfo();
        // Saving happens inside the transaction opened at Start, so the row is only kept if
        // Stage10 later commits.
        if (!this.mASMDbHelper.saveRegisterInfo(registerInfo)) {
          this.mASMResponseCode = StatusCode.UAF_ASM_Status_Error;
          sendEmptyMessage(Stage10_ReturnRegisterResponse);
          OnePassLogger.e(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
          return;
        } 
        ArrayList<ASMRegisterInfo> registerInfoList = this.mASMDbHelper.getRegisterInfoList();
        // Reads back every stored registration and logs each key handle with its index; nothing is
        // changed.
        for (int i = 0; i < registerInfoList.size(); i++) {
          String storedAssertion = registerInfoList.get(i).getKeyHandle();
          OnePassLogger.i(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode("") + i + PayloadRecord.decodeString("") + storedAssertion);
        } 
        this.mASMResponseCode = StatusCode.UAF_ASM_Status_Ok;
        sendEmptyMessage(Stage10_ReturnRegisterResponse);
        return;
      case Stage10_ReturnRegisterResponse:
        this.mCurrentStage = Stage10_ReturnRegisterResponse;
        RegisterResponse registerResponse = new RegisterResponse();
        registerResponse.setStatusCode(this.mASMResponseCode);
        // Both databases are committed only for status 0, and RegisterOut is attached only then.
        // Any other status ends the transactions without commit, which drops everything written
        // since Start.
        if (this.mASMResponseCode == 0) {
          registerResponse.setResponseData(this.mRegisterOut);
          this.mAuthDbHelper.commit();
          this.mASMDbHelper.commit();
        } else {
          OnePassLogger.e(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString("") + this.mASMResponseCode);
        } 
        // The auth transaction is ended first; an exception from either call returns before any
        // reply is sent to the activity.
        try {
          this.mAuthDbHelper.endTransaction();
          this.mASMDbHelper.endTransaction();
        } catch (Exception exception) {
          OnePassLogger.e(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString("") + exception.getMessage());
          OnePassLogger.e(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
          OnePassLogger.d(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
          return;
        } 
        String responseMessage = registerResponse.toJson();
        OnePassLogger.i(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString("") + responseMessage);
        Intent intent = new Intent();
        Bundle resultBundle = new Bundle();
        resultBundle.putString(AsmConstants.MESSAGE_KEY, responseMessage);
        // Each challenge string goes in only when it was set, so without a custom challenge the
        // nested bundle stays empty.
        Bundle challengeBundle = new Bundle();
        if (this.mFinalChallenge != null)
          challengeBundle.putString(SecureSession2.xorDecode(""), this.mFinalChallenge); 
        if (this.mNewCustomChallenge != null)
          challengeBundle.putString(PayloadRecord.decodeString(""), this.mNewCustomChallenge); 
        // Success and failure report different status values through sendASMStatus.
        if (this.mASMResponseCode == 0) {
          sendASMStatus(5);
        } else {
          sendASMStatus(6);
        } 
        resultBundle.putBundle(SecureSession2.xorDecode(""), challengeBundle);
        intent.putExtras(resultBundle);
        // The reply goes to the activity with -1, the value of Activity.RESULT_OK, whatever the
        // ASM status.
        this.mActivity.responseToFidoClient(resultBundle, -1);
        return;
      case Stage11_ResetEnrollment:
        this.mCurrentStage = Stage11_ResetEnrollment;
        // SDK-path enrollment: unless the aaid is one of three listed values, the SDK helper
        // resets enrollment using the message data; for those three it goes straight to Stage02.
        if (!"".equals(this.mSelectedAuthenticator.getAaid()) && !"".equals(this.mSelectedAuthenticator.getAaid()) && !"".equals(this.mSelectedAuthenticator.getAaid())) {
          this.m_dlgSDKHelper.resetEnrollment(message.getData(), this.mAddInfo);
          return;
        } 
        sendEmptyMessage(Stage02_Enrollment);
        return;
    } 
  }
  
  /**
   * Checks cancel, verify failure, wrap failure and internal error in that order. The first flag
   * set fixes the status, posts Stage10 and returns true; with no bundle, or none of these flags
   * set, it returns false and leaves the status alone.
   */
  boolean isErrorBundle(Message message) {
    OnePassLogger.d(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
    Bundle bundle = message.getData();
    if (null == bundle) {
      OnePassLogger.w(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
      OnePassLogger.d(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
      return false;
    } 
    if (bundle.getBoolean(AsmConstants.USER_CANCEL)) {
      this.mASMResponseCode = StatusCode.UAF_ASM_Status_User_Cancelled;
      sendEmptyMessage(Stage10_ReturnRegisterResponse);
      OnePassLogger.i(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
      OnePassLogger.d(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
      return true;
    } 
    if (bundle.getBoolean(AsmConstants.VERIFY_FAIL)) {
      this.mASMResponseCode = StatusCode.UAF_ASM_Status_Custom_TryOvered;
      sendEmptyMessage(Stage10_ReturnRegisterResponse);
      OnePassLogger.i(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
      OnePassLogger.d(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
      return true;
    } 
    if (bundle.getBoolean(AsmConstants.WRAP_FAIL)) {
      this.mASMResponseCode = StatusCode.UAF_ASM_Status_Custom_WrapKey;
      sendEmptyMessage(Stage10_ReturnRegisterResponse);
      OnePassLogger.i(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
      OnePassLogger.d(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
      return true;
    } 
    if (bundle.getBoolean(AsmConstants.INTERNAL_ERROR)) {
      // As in Stage03, a missing or 0 code falls back to UAF_ASM_Status_Error.
      this.mASMResponseCode = bundle.getShort(AsmConstants.INTERNAL_ERROR_CODE_KEY, (short)0);
      if (this.mASMResponseCode == 0)
        this.mASMResponseCode = StatusCode.UAF_ASM_Status_Error; 
      sendEmptyMessage(Stage10_ReturnRegisterResponse);
      OnePassLogger.i(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
      OnePassLogger.d(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
      return true;
    } 
    OnePassLogger.d(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
    return false;
  }
  
  /**
   * Encodes the string with a named charset and hashes the bytes with SHA-256; an encoding or
   * hashing failure returns null, which Stage06 reports as the error status.
   */
  private byte[] hashFinalChallenge(String finalChallenge) {
    OnePassLogger.d(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
    OnePassLogger.i(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString("") + finalChallenge);
    byte[] challengeBytes = null;
    try {
      challengeBytes = finalChallenge.getBytes(SecureSession2.xorDecode(""));
    } catch (UnsupportedEncodingException unsupportedEncodingException) {
      OnePassLogger.e(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode("") + unsupportedEncodingException.getMessage());
      OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
      return null;
    } 
    byte[] challengeHash = null;
    try {
      challengeHash = CryptoHelper.hashWithSHA256(challengeBytes);
    } catch (AuthException authException) {
      OnePassLogger.e(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode("") + authException.getMessage());
      OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
      return null;
    } 
    OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
    return challengeHash;
  }
  
  /**
   * Optional. Left null, Stage06 uses the request's own final challenge and Start adds no
   * transaction or device id.
   */
  public void setAdditionalInfo(AdditionalInfoContext additionalInfoContext) {
    OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
    this.m_AdditionalInfoContext = additionalInfoContext;
    OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
  }
  
  /**
   * Drops the activity reference. Stages that use mActivity, such as dialog creation at Start and
   * the reply at Stage10, would then throw, so call this only after the run has ended.
   */
  public void release() {
    OnePassLogger.d(CLASS_NAME, "release", SecureSession2.xorDecode(""));
    this.mActivity = null;
    OnePassLogger.d(CLASS_NAME, "release", PayloadRecord.decodeString(""));
  }
  
  /**
   * In this class it only logs the value; the stages send 4 when a dialog or processor step begins
   * and 5 or 6 when the reply is built.
   */
  public void sendASMStatus(int status) {
    OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
    OnePassLogger.i(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode("") + status);
    OnePassLogger.d(CLASS_NAME, PayloadRecord.decodeString(""), SecureSession2.xorDecode(""));
  }
  
  /**
   * m_context is read when the dialog helper is set up, for the caller id, persona id and KH
   * access token, and by the command processor.
   */
  public void setContext(Context context) {
    OnePassLogger.d(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
    this.m_context = context;
    OnePassLogger.d(CLASS_NAME, SecureSession2.xorDecode(""), PayloadRecord.decodeString(""));
  }
}
