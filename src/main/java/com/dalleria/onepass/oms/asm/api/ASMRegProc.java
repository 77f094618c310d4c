/*
 * Provides the base state machine for processing one ASM registration request. It runs as an
 * Android Handler, and its subclasses advance through the numbered stages by sending themselves
 * messages whose what field is a stage number. The constructor only stores the raw request string
 * and the two database helpers. createRegisterRequest later turns that string into a
 * RegisterRequest, returning null on any parse failure. Subclasses keep mCurrentStage,
 * mASMRequest, mSelectedAuthenticator and mASMResponseCode as the state they share across stages.
 */
package com.dalleria.onepass.oms.asm.api;

import android.os.Handler;

import com.dalleria.oms.BuildConfig;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.command.RegisterRequest;
import com.dalleria.onepass.oms.asm.command.Version;
import com.dalleria.onepass.oms.asm.model.ASMDbHelper;
import com.dalleria.onepass.oms.asm.model.AuthenticatorInfo2;
import com.dalleria.onepass.oms.auth.storage.AuthDbHelper;

public class ASMRegProc extends Handler {
	private static final String CLASS_NAME = "ASMRegProc";

    /**
     * Stage numbers are used as Message.what values. ASMRegProcTZ treats 0 (Stage00_Ready) as
     * "re-run the stage stored in mCurrentStage".
     */
    public static final int Stage00_Ready                       = 0;
    public static final int Stage01_Start                       = 1;
    public static final int Stage02_Enrollment                  = 2;
    public static final int Stage03_EnrollmentUVTokenWrapKey    = 3;
    public static final int Stage04_Verification                = 4;
    public static final int Stage05_VerificationUVTokenWrapKey  = 5;
    public static final int Stage06_GenerateRegisterCmd         = 6;
    public static final int Stage07_CallAuthRegister            = 7;
    public static final int Stage08_CheckRegisterCmdResp        = 8;
    public static final int Stage09_GenerateRegisterOut         = 9;
    public static final int Stage10_ReturnRegisterResponse      = 10;
    public static final int Stage11_ResetEnrollment             = 11;

    protected ASMProcessorActivity  mActivity;
    protected ASMDbHelper           mASMDbHelper;
    protected AuthDbHelper          mAuthDbHelper;

    protected String                mASMRequestString;
    /**
     * Subclasses set this before moving to Stage10_ReturnRegisterResponse; ASMRegProcTZ uses 1 for
     * a parse or lookup failure.
     */
    protected short                 mASMResponseCode;

    /**
     * Updated at the start of each handled stage so that a later Stage00_Ready message can
     * dispatch back to it.
     */
    protected int                   mCurrentStage;

    protected RegisterRequest mASMRequest;
    protected AuthenticatorInfo2 mSelectedAuthenticator;

    /**
     * Leaves every field null or zero, including the request string and database helpers.
     */
    public ASMRegProc(){ };

    /**
     * Stores references only; parsing is deferred until createRegisterRequest is called.
     */
    public ASMRegProc(
    ASMProcessorActivity activity,
    String asmRequestString,
    ASMDbHelper asmDbHelper,
    AuthDbHelper authDbHelper
    ) {
        OnePassLogger.d(CLASS_NAME, "ASMRegProc", Version.decodeString(""));

        mActivity = activity;
        mASMRequestString = asmRequestString;
        mASMDbHelper = asmDbHelper;
        mAuthDbHelper = authDbHelper;

        OnePassLogger.d(CLASS_NAME, "ASMRegProc", BuildConfig.decodeString(""));
    }
    /**
     * Returns null instead of throwing when parsing fails, so callers must check for null before
     * using the result.
     */
    public RegisterRequest createRegisterRequest(){
        OnePassLogger.d(CLASS_NAME, Version.decodeString(""), BuildConfig.decodeString(""));

        RegisterRequest request = null;

        try {
            request= RegisterRequest.parse(mASMRequestString);
        }
        catch (Exception e){
            OnePassLogger.e(CLASS_NAME, Version.decodeString(""), BuildConfig.decodeString("")+e.getMessage());

            OnePassLogger.d(CLASS_NAME, Version.decodeString(""), BuildConfig.decodeString(""));
            return null;
        }

        OnePassLogger.d(CLASS_NAME, Version.decodeString(""), BuildConfig.decodeString(""));
        return request;
    }
}
