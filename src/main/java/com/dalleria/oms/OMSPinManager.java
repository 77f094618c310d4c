/*
 * Stores PIN entry settings in static fields shared by the whole process. Covered are the key
 * layout and input limits, the repeated and consecutive character rules, the resource IDs, the
 * message strings, the verify count, the error display mode, an optional validator, the capture
 * flag and a Bundle of parameters. Callers set these before the PIN screen reads them through the
 * getters. Several fields are public and can also be written directly, bypassing the setters.
 * Message strings stay null and resource IDs stay 0 until they are set.
 */
package com.dalleria.oms;

import android.os.Bundle;

import com.dalleria.onepass.oms.validator.IOnePassPinValidator;

/**
 * Pin 인증 정보를 관리하는 Class
 */
public class OMSPinManager {
    /**
     * The four key fields stay -1 until setPinType sets them all together.
     */
    public static int mKeyShape = -1;
    public static int mKeyType = -1;
    public static int mMaxInput = -1;
    public static int mMinInput = -1;
    /**
     * Both finish flags start true and are changed only by setPinFinish and setCancelFinish.
     */
    public static boolean mIsPINConfFinish = true;
    public static boolean mIsPINCancelFinish = true;

    /**
     * 동일문자 사용 설정
     * {@link OMSPinManager#setUseSamePin(boolean).}
     * @param {boolean} 동일문자 사용 여부
     * @param {int} Integer 길이값
     */
    public static boolean mIsPwSame = false;
    /**
     * Defaults to 2. The one-argument setUseSamePin keeps the current length, while the
     * two-argument form replaces both the flag and the length.
     */
    public static int mPwSameLength = 2; //동일문자 사용시 사용할 길이값 지정 변수;
    public static void setUseSamePin(boolean isPwSame){
        mIsPwSame = isPwSame;
    }
    public static void setUseSamePin(boolean isPwSame, int pwSameLength){
        mIsPwSame = isPwSame;
        mPwSameLength = pwSameLength;
    }
    public static int getPwSameLength(){
        return mPwSameLength;
    }


    /**
     * 연속문자 사용 설정
     * {@link OMSPinManager#setUseConsecutivePin(boolean).}
     * @param {boolean} 연속문자 사용 여부
     * @param {int} Integer 길이값
     */
    public static boolean mIsPwSeq = false;
    /**
     * Defaults to 2. As with the same-character rule, only the two-argument setter changes the
     * length.
     */
    public static int mPwSeqLength = 2; //연속문자 사용시 사용할 길이값 지정 변수;
    public static void setUseConsecutivePin(boolean isPwSeq){
        mIsPwSeq = isPwSeq;
    }
    public static void setUseConsecutivePin(boolean isPwSeq, int pwSeqLength){
        mIsPwSeq = isPwSeq;
        mPwSeqLength = pwSeqLength;
    }
    public static int getPwSeqLength(){
        return mPwSeqLength;
    }

    /**
     * Defaults to 6. It is a separate field from mMaxInput, so SetPinMaxLength and setPinType do
     * not update each other.
     */
    private static int mPinMaxLength = 6;
    private static int mLayoutResId = 0;
    private static int mPinCheckResId = 0;
    private static int mPinUncheckResId = 0;
    private static String mPinInputStr = null;
    private static String mPinReInputStr = null;
    private static String mPinMaxLengthStr = null;
    private static String mPinConsecutiveStr = null;
    private static String mPinSameStr = null;
    private static String mPinNotSameStr = null;
    private static String mPinNewInputStr = null;
    private static String mPinNewReInputStr = null;
    private static String mPinMinSizeStr = null;
    /**
     * Starts at 1 and is stored by SetVerifyCount with no range check.
     */
    private static int mVerifyCount = 1;
    /**
     * Errors show in the layout unless SetShowErrorMsgType picks the toast mode.
     */
    private static int mShowErrorMsg = OMSPinManager.SHOW_ERR_MSG_LAYOUT;

    /**
     * Stays null until SetValidator is called, so readers of GetValidator must handle null.
     */
    private static IOnePassPinValidator mValidator = null;
    private static boolean mIsPreventCapture = false;

    /**
     * These are the two values meant for SetShowErrorMsgType, which stores any int without
     * checking it.
     */
    public static final int SHOW_ERR_MSG_TOAST          = 0;
    public static final int SHOW_ERR_MSG_LAYOUT         = 1;

    public static void SetPinMaxLength(int maxLength) {
        mPinMaxLength = maxLength;
    }

    public static int GetPinMaxLength() {
        return mPinMaxLength;
    }

    public static void SetPinLayoutResId(int resId) {
        mLayoutResId = resId;
    }

    public static int GetPinLayoutResId() {
        return mLayoutResId;
    }

    public static void SetPinCheckResId(int resId) {
        mPinCheckResId = resId;
    }

    public static int GetPinCheckResId() {
        return mPinCheckResId;
    }

    public static void SetPinUncheckResId(int resId) {
        mPinUncheckResId = resId;
    }

    public static int GetPinUncheckResId() {
        return mPinUncheckResId;
    }

    public static String GetPinInputStr() {
        return mPinInputStr;
    }

    public static void SetPinInputStr(String str) {
        mPinInputStr = str;
    }

    public static String GetPinReInputStr() {
        return mPinReInputStr;
    }

    public static void SetPinReInputStr(String str) {
        mPinReInputStr = str;
    }

    public static String GetPinMaxLengthStr() {
        return mPinMaxLengthStr;
    }

    public static void SetPinMaxLengthStr(String str) {
        mPinMaxLengthStr = str;
    }

    public static String GetPinConsecutiveStr() {
        return mPinConsecutiveStr;
    }

    public static void SetPinConsecutiveStr(String str) {
        mPinConsecutiveStr = str;
    }

    public static String GetPinSameStr() {return mPinSameStr;}

    public static void SetPinSameStr(String str) {
        mPinSameStr = str;
    }

    public static String GetPinNotSameStr() {return mPinNotSameStr;}

    public static void SetPinNotSameStr(String str) {
        mPinNotSameStr = str;
    }

    public static String GetPinNewInputStr() {return mPinNewInputStr;}

    public static void SetPinNewInputStr(String str) {
        mPinNewInputStr = str;
    }

    public static String GetPinNewReInputStr() {return mPinNewReInputStr;}

    public static void SetPinNewReInputStr(String str) {
        mPinNewReInputStr = str;
    }

    public static String GetPinMinSizeStr() {return mPinMinSizeStr;}

    public static void SetPinMinSizeStr(String str) {
        mPinMinSizeStr = str;
    }


    public static int GetVerifyCount() {return mVerifyCount;}

    public static void SetVerifyCount(int count) {
        mVerifyCount = count;
    }

    public static int GetShowErrorMsgType() {return mShowErrorMsg;}
    public static void SetShowErrorMsgType(int showerrMsg) {
        mShowErrorMsg = showerrMsg;
    }

    public static void setPinFinish(boolean isPINConfFinish) {
        mIsPINConfFinish = isPINConfFinish;
    }

    public static void setCancelFinish(boolean isPINCancelFinish) {
        mIsPINCancelFinish = isPINCancelFinish;
    }

    public static void SetValidator(IOnePassPinValidator validator) {
        mValidator = validator;
    }

    public static IOnePassPinValidator GetValidator() {
        return mValidator;
    }

    public static void SetPreventCapture(boolean isPreventCapture) {
        mIsPreventCapture = isPreventCapture;
    }

    public static boolean IsPreventCapture() {
        return mIsPreventCapture;
    }

    /**
     * The parameters list keyType before keyShape, and each goes to its own field, so callers must
     * keep this order.
     */
    public static void setPinType(int keyType, int keyShape, int maxInput, int minInput) {
        mKeyType = keyType;
        mKeyShape = keyShape;
        mMaxInput = maxInput;
        mMinInput = minInput;
    }

    /**
     * Stays null until SetMTKParams stores a Bundle; the getter returns that same reference.
     */
    private static Bundle mMTKParams = null;
    public static Bundle GetMTKParams() { return mMTKParams; }
    public static void SetMTKParams(Bundle mtkParams) { mMTKParams = mtkParams; }
}
