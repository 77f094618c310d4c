/*
 * Collects String constants, each holding the name of a request or response message, grouped by
 * operation: deregistration, registration, sign/authentication, get info, get registrations and
 * open settings. It also holds a debug switch and a bulk file name.
 */
package com.dalleria.onepass.oms.auth.utility;

public class ProtocolMessages {

    /**
     * A compile-time constant false, so javac drops any code guarded by if (DEBUG_ENABLED).
     */
    public static final boolean DEBUG_ENABLED = false;

    public static final String BULK_FILE_NAME = "bulk.txt";

    /**
     * Most groups follow the same order: authenticator request, ASM request, authenticator
     * response, ASM response.
     */
    public static final String AUTHNR_DEREG_REQ = "AuthnrDeregReq";
    public static final String ASM_DEREG_REQ = "AsmDeregReq";
    public static final String AUTHNR_DEREG_RESP = "AuthnrDeregResp";
    public static final String ASM_DEREG_RESP = "AsmDeregResp";

    public static final String AUTHNR_REG_REQ = "AuthnrRegReq";
    public static final String ASM_REG_REQ = "AsmRegReq";
    public static final String AUTHNR_REG_RESP = "AuthnrRegResp";
    public static final String ASM_REG_RESP = "AsmRegResp";

    public static final String AUTHNR_SIGN_REQ = "AuthnrSignReq";
    public static final String ASM_AUTH_REQ = "AsmAuthReq";
    public static final String AUTHNR_SIGN_RESP = "AuthnrSignResp";
    public static final String ASM_AUTH_RESP = "AsmAuthResp";

    public static final String AUTHNR_GET_INFO_REQ = "AuthnrGetInfoReq";
    public static final String ASM_GET_INFO_REQ = "AsmGetInfoReg";
    public static final String AUTHNR_GET_INFO_RESP = "AuthnrGetInfoResp";
    public static final String ASM_GET_INFO_RESP = "AsmGetInfoResp";

    /**
     * Get registrations has only ASM-level request and response names; no authenticator-level pair
     * is defined.
     */
    public static final String ASM_GET_REGS_REQ = "AsmGetRegsReq";
    public static final String ASM_GET_REGS_RESP = "AsmGetRegsResp";

    public static final String AUTHNR_OPEN_SETTINGS_REQ = "AuthnrOpenSettingsReq";
    public static final String ASM_OPEN_SETTINGS_REQ = "AsmOpenSettingsReq";
    public static final String AUTHNR_OPEN_SETTINGS_RESP = "AuthnrOpenSettingsResp";
    public static final String ASM_OPEN_SETTINGS_RESP = "AsmOpenSettingsResp";
}
