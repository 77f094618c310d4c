/*
 * Holds process-wide library settings in static fields that callers change and read through getter
 * and setter pairs, with no instance state. PrepareInit passes the Context to the two database
 * helper singletons, so it belongs before any code that uses them. The certificate view resource
 * map is created on the first set, and Release drops it. After that, every lookup returns -1 until
 * a name is set again. The two deprecated PIN setters forward to OMSPinManager with their argument
 * negated.
 */
package com.dalleria.oms;

import android.content.Context;

import com.dalleria.onepass.oms.asm.model.ASMDbHelper;
import com.dalleria.onepass.oms.auth.storage.AuthDbHelper;

import java.util.HashMap;
import java.util.Map;

public class OMSManager {
    //인증타입 정의
    public static final String AUTHTYPE_FACE = "face";
    public static final String AUTHTYPE_FINGER = "finger";
    public static final String AUTHTYPE_EYE = "";
    public static final String AUTHTYPE_VOICE = "voice";
    public static final String AUTHTYPE_HAND = "hand";
    public static final String AUTHTYPE_LOCATION = "location";
    public static final String AUTHTYPE_PASSCODE = "passcode";
    public static final String AUTHTYPE_PATTERN = "pattern";

    private static boolean mIsLightStatusBar = false;
    private static boolean mIsLog = false;
    private static String mServiceDomain = "https://auth-dev.example:8445";
    private static String mDeviceBizRequestpath = "/interfDeviceBiz/processRequest.do";

    private static boolean mIsUseVerifyCountFromServer = false;
    private static boolean mIsSupportedEnv = true;
    private static Map<String, Object> mMapViewCertficateInfoViewResID;
    /**
     * Default Device ID option is 0 until SetDeviceIDOption stores another value.
     */
    private static int mDeviceidOption = 0;
    /**
     * Both Samsung Pass version parts stay -1 until setSamsungPassVersion is called.
     */
    private static int mSPassMajorVer = -1;
    private static int mSPassMinorVer = -1;

    /**
     * @brief 초기화 로직 수행
     * @details
     * Library를 초기화 한다.
     * @param context Context
     */
    public static void PrepareInit(Context context)
    {
        // The return values are discarded, so these calls are made only for what getInstance does
        // with the Context.
        ASMDbHelper.getInstance(context);
        AuthDbHelper.getInstance(context);
    }


    /*
      이전 OMS 버전에서의 setUseSamePin 호출 동작으로의 호환을 위해 추가함
     */
    @Deprecated
    public static void setUseSamePin(boolean isPwSame) {
        // The argument is negated before it is stored. So setUseSamePin(true) here leaves
        // OMSPinManager.mIsPwSame false, and setUseSamePin(false) sets it true. The same-character
        // length keeps its current value.
        OMSPinManager.setUseSamePin(!isPwSame);
    }

    @Deprecated
    public static void setUseConsecutivePin(boolean isPwSeq) {
        // Negated like setUseSamePin: passing true stores false in OMSPinManager.mIsPwSeq, and the
        // consecutive length is left unchanged.
        OMSPinManager.setUseConsecutivePin(!isPwSeq);
    }

    /**
     * 인증서 종류별 커스텀 View에 언어별 필드값 적용을 위한 리소스ID 적용(전자서명인증서)
     * @param name layout 파라미터로 전달한 UI 데이터 key
     * @param resID 리소스ID
     */
    public static void SetViewCertficateInfoViewResID(String name, int resID) {
        // Created on the first set, either at startup or after Release has set it to null.
        if (mMapViewCertficateInfoViewResID == null) {
            mMapViewCertficateInfoViewResID = new HashMap<String, Object>();
        }
        // The int is boxed to Integer, and a second call with the same name replaces the earlier
        // ID.
        mMapViewCertficateInfoViewResID.put(name, resID);
    }

    /**
     * SetViewCertficateInfoViewResID 에서 적용한 resID를 반환한다(전자서명인증서)
     *
     */
    public static int GetViewCertficateInfoViewResID(String name) {
        // Gives -1 when nothing has been set yet, after Release, or when the map is empty.
        if (mMapViewCertficateInfoViewResID == null || mMapViewCertficateInfoViewResID.size() <= 0) {
            return -1;
        }
        Object resId = mMapViewCertficateInfoViewResID.get(name);

        if (resId == null){
            return -1;
        }

        // The unboxing cast holds because the only writer, the setter above, stores ints.
        return (int)resId;
    }

    /**
     * 삼성패스 VER 정보를 설정한다.
     * @param major Major VER
     * @param minor Minor VER
     */
    public static void setSamsungPassVersion(int major, int minor) {
        // Stored as given with no range check, so callers must pass the values they want read
        // back.
        mSPassMajorVer = major;
        mSPassMinorVer = minor;
    }

    /**
     * 삼성패스 Major VER
     * @return Major VER
     */
    public static int getSamsungPassMajorVer() {
        return mSPassMajorVer;
    }

    /**
     * 삼성패스 Minor VER
     * @return Minor VER
     */
    public static int getSamsungPassMinorVer() {
        return mSPassMinorVer;
    }

    public static void Release() {

        // Only the resource map is cleared; flags, versions and the device ID option keep their
        // values.
        mMapViewCertficateInfoViewResID = null;
    }

    public static boolean GetLightStatusBar() {
        return mIsLightStatusBar;
    }
    public static void SetLightStatusBar(boolean isLightStatusBar) {
        mIsLightStatusBar = isLightStatusBar;
    }
    public static void SetRaonLog(boolean isLog) {
        mIsLog = isLog;
    }
    public static boolean GetRaonLog() {
        return mIsLog;
    }

    public static boolean IsUseVerifyCountFromServer() { return mIsUseVerifyCountFromServer; }
    public static void SetUseVerifyCountFromServer(boolean bUse) {
        mIsUseVerifyCountFromServer = bUse;
    }

    public static void SetCheckSupportedEnv(boolean enable) { mIsSupportedEnv = enable; }
    public static boolean IsCheckSupportedEnv() { return mIsSupportedEnv; }

    /*
     * Default Device ID 수집 공통 옵션 설정
     */
    public static void SetDeviceIDOption(int deviceidOption) { mDeviceidOption = deviceidOption; }
    public static int GetDeviceIDOption() { return mDeviceidOption; }
}
