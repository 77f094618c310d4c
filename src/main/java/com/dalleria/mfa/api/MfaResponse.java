/*
 * Holds the reply fields shared by MFA responses: Gson fills resultCode and resultMsg from the
 * JSON, and subclasses add their own result data.
 */
package com.dalleria.mfa.api;

import com.dalleria.mfa.constants.MfaProtocol;

public class MfaResponse implements MfaProtocol {

    private String resultCode;
    private String resultMsg;

    /**
     * Success means the code is exactly "000", so a missing (null) code counts as failure.
     */
    public boolean isSuccessful() {
        return "000".equals(resultCode);
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
