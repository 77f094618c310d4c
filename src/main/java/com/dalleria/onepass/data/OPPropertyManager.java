/*
 * Process-wide static settings: the server base URL, the request paths joined to it, and UI and
 * logging flags. Setters replace the values for every later caller. The URL getters concatenate
 * base and path on each call, so a change to either shows up on the next get.
 */
package com.dalleria.onepass.data;

import com.dalleria.onepass.common.OnePassUtils;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.context.CustomCmdsContext;

public class OPPropertyManager {

    // server paths
    private static String uafRequestPath = "/fido/deviceUaf/processUafRequest.do";
    /**
     * Each path starts with "/", so serverUrl is expected without a trailing slash. A base "S"
     * with this path gives "S/fido/deviceUaf/processUafResponse.do", while a base "S/" would give
     * a double slash.
     */
    private static String uafResponsePath = "/fido/deviceUaf/processUafResponse.do";
    private static String deviceBizRequestPath = "/interfDeviceBiz/processRequest.do";
    private static String bizRequestPath = "/interfBiz/processRequest.do";
    private static String tokenRequestPath = "/interfToken/processRequest.do";
    /**
     * Default base URL, used until setServerUrl is called.
     */
    private static String serverUrl = "https://demo-server.example:8445";

    public static String getTokenRequestUrl() { return serverUrl + tokenRequestPath; }
    /**
     * Returns only the path, unlike the Url getters, which prepend serverUrl.
     */
    public static String getDeviceBizRequestPath() { return deviceBizRequestPath; }
    public static String getUAFRequestUrl() { return serverUrl + uafRequestPath; }
    public static String getUAFResponseUrl() { return serverUrl + uafResponsePath; }
    public static String getDeviceBizRequestUrl() { return serverUrl + deviceBizRequestPath; }
    public static String getBizRequestUrl() { return serverUrl + bizRequestPath; }

    /**
     * Logs the new value through OnePassLogger.i before storing it, with no validation. A null
     * value makes every Url getter return a string starting with "null".
     */
    public static void setServerUrl(String serverUrl) {
        OnePassLogger.i(OnePassUtils.decryptString(""), CustomCmdsContext.decodeString(""),
                OnePassUtils.decryptString("") + serverUrl);
        OPPropertyManager.serverUrl = serverUrl;
    }

    public static String getServiceDomain() { return serverUrl; }

    /**
     * Each path setter stores its value exactly as given, without adding a leading slash, and the
     * change affects all later Url getter calls.
     */
    public static void SetUAFRequestPath(String uafRequestPath) { OPPropertyManager.uafRequestPath = uafRequestPath; }
    public static void SetUAFResponsePath(String uafResponsePath) { OPPropertyManager.uafResponsePath = uafResponsePath; }
    public static void SetDeviceBizRequestPath(String deviceBizRequestPath) { OPPropertyManager.deviceBizRequestPath = deviceBizRequestPath; }
    public static void SetBizRequestPath(String bizRequestPath) { OPPropertyManager.bizRequestPath = bizRequestPath; }
    public static void SetTokenRequestPath(String tokenRequestPath) { OPPropertyManager.tokenRequestPath = tokenRequestPath; }

    // cancel popup
    private static boolean enableCancelPopup;
    /**
     * The flag is false until it is set.
     */
    public static void SetEnableCancelPopup(boolean enableCancelPopup) { OPPropertyManager.enableCancelPopup = enableCancelPopup; }
    public static boolean IsEnableCancelPopup() { return enableCancelPopup; }

    // back key
    private static boolean enableBackKey;
    /**
     * Defaults to false, like the other flags.
     */
    public static void SetEnableBackKey(boolean enableBackKey) { OPPropertyManager.enableBackKey = enableBackKey; }
    public static boolean IsEnableBackKey() { return enableBackKey; }

    // writeable log
    private static boolean writeableLog;
    public static void SetWriteableLog(boolean writeableLog) { OPPropertyManager.writeableLog = writeableLog; }
    public static boolean IsWriteableLog() { return writeableLog; }
    /**
     * logFileName is null until SetLogFileName is called, whatever the value of writeableLog.
     */
    private static String logFileName;
    public static void SetLogFileName(String write_log_path) { OPPropertyManager.logFileName = write_log_path; }
    public static String GetLogFileName() { return logFileName; }
}
