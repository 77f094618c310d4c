/*
 * Error result for the client, built from a result Bundle, from a Throwable, or from a code and
 * message. The Bundle path can also fill an optional LockStatus, with a nested LocalAuthFail,
 * describing lock state and local authentication failures. Callers read everything through
 * getters.
 */
package com.dalleria.onepass.data;

import android.os.Bundle;

import com.dalleria.onepass.client.OPDeregister;
import com.dalleria.onepass.client.constants.OnePassError;
import com.dalleria.onepass.common.constants.OnePassClientProtocol;
import com.dalleria.onepass.structs.InfoQRPUSH;

public class OnePassErrorResponse implements OnePassClientProtocol {

    private int errorCode;
    private String errorMessage;
    private LockStatus lockStatus;

    public OnePassErrorResponse(Bundle bundle) {
        readFromBundle(bundle);
    }

    /**
     * Uses the UNDEFINED_ERROR code; the message is t.getMessage(), which may be null.
     */
    public OnePassErrorResponse(Throwable t) {
        this.errorCode = OnePassError.UNDEFINED_ERROR.getCode();
        this.errorMessage = t.getMessage();
    }

    public OnePassErrorResponse(int resultCode, String resultMsg) {
        this.errorCode = resultCode;
        this.errorMessage = resultMsg;
    }

    /**
     * Each value is read only if its key exists: without resultCode, errorCode stays 0, and
     * without resultMsg, errorMessage stays null. The bundle must be non-null.
     */
    private void readFromBundle(Bundle bundle) {
        if (bundle.containsKey("resultCode"))
        {
            // getInt returns 0 when the stored value is not an int, for example when the code was
            // put as a String.
            this.errorCode = bundle.getInt("resultCode");
        }

        if (bundle.containsKey("resultMsg"))
        {
            this.errorMessage = bundle.getString("resultMsg");
        }

        // LockStatus and its LocalAuthFail are created only when the lockStatus key is present.
        // Any other lock key that is missing then reads as null, and without lockStatus
        // getLockStatus returns null.
        if (bundle.containsKey("lockStatus"))
        {
            this.lockStatus = new LockStatus();
            lockStatus.status = bundle.getString("lockStatus");
            lockStatus.target = bundle.getString(InfoQRPUSH.decodeText(""));
            lockStatus.lockedTime = bundle.getString("lockDt");
            lockStatus.localAuthFail = new LocalAuthFail();
            lockStatus.localAuthFail.lockType = bundle.getString(OPDeregister.unscrambleText(""));
            lockStatus.localAuthFail.lockTime = bundle.getString(InfoQRPUSH.decodeText(""));
            lockStatus.localAuthFail.failedCount = bundle.getString("localFailCnt");
            lockStatus.localAuthFail.allowedCount = bundle.getString("localFailAllowCnt");
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() { return errorMessage; }

    /**
     * Counts and times are kept as the raw strings from the Bundle, so parse them before
     * comparing.
     */
    public static class LocalAuthFail {

        private String lockType;
        private String lockTime;
        private String failedCount;
        private String allowedCount;

        public String getLockType() {
            return lockType;
        }

        public String getLockTime() {
            return lockTime;
        }

        public String getFailedCount() {
            return failedCount;
        }

        public String getAllowedCount() {
            return allowedCount;
        }
    }

    public static class LockStatus {
        private String status;
        private String target;
        private String lockedTime;
        private LocalAuthFail localAuthFail;

        public String getStatus() {
            return status;
        }

        public String getTarget() {
            return target;
        }

        public String getLockedTime() {
            return lockedTime;
        }

        public LocalAuthFail getLocalAuthFail() {
            return localAuthFail;
        }
    }

    /**
     * Null unless the Bundle constructor found a lockStatus key.
     */
    public LockStatus getLockStatus() { return lockStatus; }
}
