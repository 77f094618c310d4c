/*
 * Holds, in static fields shared across the process, the settings the caller gives the client and
 * the values of the request in progress. Callers set them through the static setters before a
 * request, and other classes read them when they need them. For example, OnePassHttpRequest reads
 * the timeouts each time it is asked for them, so a change affects every request that reads them
 * afterwards. No setter checks its value.
 */
package com.dalleria.onepass.data;

import android.content.Context;
import android.graphics.Typeface;

import com.dalleria.onepass.common.OnePassUtils;
import com.dalleria.onepass.oms.asm.context.AdditionalInfoContext;
import com.dalleria.onepass.structs.AuthenticatorTypeList;

/**
 * Values the client keeps for the request in progress and the settings the caller gives it.
 */
public class OPDataManager {

    // HTTP timeouts (10 seconds unless the caller sets them)
    private static int connectionTimeoutMillis = 10 * 1000;
    /**
     * Both timeouts are in milliseconds: 10 * 1000 is 10000 ms, the value used until a setter
     * replaces it.
     */
    private static int readTimeoutMillis = 10 * 1000;

    /**
     * These are values of the request in progress; each stays null until it is set and is not
     * cleared here.
     */
    private static String pushId;
    private static String callingPackageName;
    private static String transactionId;
    private static String userId;
    private static String siteId;
    private static String svcId;

    private static String[] acceptedList;
    private static String[] localAaidAllowList;
    /**
     * An unset flag reads as false, the boolean default.
     */
    private static boolean enableStandardAuthenticator;
    private static AdditionalInfoContext additionalInfo;
    private static AuthenticatorTypeList authenticatorTypeList;
    private static boolean isOneTouch;

    // popup / fonts
    private static String popupTitle;
    private static int popupTheme;
    private static Typeface fontNormal;
    private static Typeface fontBold;

    /**
     * Only static members are used, so no instance is created.
     */
    private OPDataManager() {
    }

    public static int GetConnectionTimeoutMillis() { return connectionTimeoutMillis; }
    /**
     * Any int is stored as given; nothing rejects zero or negative values.
     */
    public static void SetConnectionTimeoutMillis(int connectionTimeoutMillis) { OPDataManager.connectionTimeoutMillis = connectionTimeoutMillis; }

    public static int GetReadTimeoutMillis() { return readTimeoutMillis; }
    public static void SetReadTimeoutMillis(int readTimeoutMillis) { OPDataManager.readTimeoutMillis = readTimeoutMillis; }

    public static String GetPushID() { return pushId; }
    public static void SetPushID(String pushId) { OPDataManager.pushId = pushId; }

    public static String getCallingPackageName() { return callingPackageName; }
    public static void setCallingPackageName(String callingPackageName) { OPDataManager.callingPackageName = callingPackageName; }

    public static String getTransactionID() { return transactionId; }
    public static void setTransactionID(String transactionId) { OPDataManager.transactionId = transactionId; }

    public static void setUserID(String userId) { OPDataManager.userId = userId; }
    public static void setSiteId(String siteId) { OPDataManager.siteId = siteId; }
    public static void setSvcId(String svcId) { OPDataManager.svcId = svcId; }

    /**
     * @param context context
     * @return the device ID (kept in the preferences by OnePassUtils)
     */
    public static String getDeviceID(Context context) {
        // Nothing is cached here, and each call asks OnePassUtils for the ID.
        return OnePassUtils.getDeviceId(context);
    }

    // AAIDs the server accepts for the request in progress
    public static void SetAcceptedList(String[] acceptedList) { OPDataManager.acceptedList = acceptedList; }

    // AAIDs the caller allows on this device
    public static void SetLocalAAIDAllowList(String[] localAaidAllowList) { OPDataManager.localAaidAllowList = localAaidAllowList; }
    /**
     * Returns the stored array itself, so changes the caller makes to it show here too.
     */
    public static String[] GetLocalAAIDAllowList() { return localAaidAllowList; }

    public static void SetEnableStandardAuthenticator(boolean enable) { OPDataManager.enableStandardAuthenticator = enable; }

    public static void setAdditionalInfo(AdditionalInfoContext additionalInfo) { OPDataManager.additionalInfo = additionalInfo; }

    public static void setAuthenticatorTypeList(AuthenticatorTypeList authenticatorTypeList) { OPDataManager.authenticatorTypeList = authenticatorTypeList; }

    public static void setIsOneTouch(boolean isOneTouch) { OPDataManager.isOneTouch = isOneTouch; }

    /**
     * @param context context
     * @return the popup title the caller set, or the application's label when none was set
     */
    public static String getPopupTitle(Context context) {
        // A null or empty title falls back to the label of the application that owns the context.
        if (popupTitle != null && !popupTitle.isEmpty())
            return popupTitle;
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
    public static void setPopupTitle(String popupTitle) { OPDataManager.popupTitle = popupTitle; }

    /**
     * An unset theme reads as 0, the int default.
     */
    public static int getPopupTheme() { return popupTheme; }
    public static void setPopupTheme(int popupTheme) { OPDataManager.popupTheme = popupTheme; }

    /**
     * Both fonts are null until they are set.
     */
    public static Typeface getFontNormal() { return fontNormal; }
    public static void setFontNormal(Typeface fontNormal) { OPDataManager.fontNormal = fontNormal; }

    public static Typeface getFontBold() { return fontBold; }
    public static void setFontBold(Typeface fontBold) { OPDataManager.fontBold = fontBold; }
}
