/*
 * Request fields for the trResultConfirm command, with a nested Response class that reads the
 * reply. Response converts the string codes into ints and uses -1 when a value is missing or not a
 * number.
 */
package com.dalleria.onepass.context;

import com.dalleria.onepass.common.constants.OnePassServerProtocol;

public class OnePassContext implements OnePassServerProtocol  {

    private final String command = "trResultConfirm";
    private String svcTrId;
    private String loginId;
    private String sessionKey;
    private String siteId;
    private String svcId;
    private final String bizReqType = "app";

    public OnePassContext() {
    }

    public void setSvcTrId(String svcTrId) {
        this.svcTrId = svcTrId;
    }

    public void setSiteId(String siteid) {
        this.siteId = siteid;
    }

    public void setSvcId(String svcid) {
        this.svcId = svcid;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * Private, so outside code reaches these values only through Response's accessors.
     */
    private static class ResultData {
        private String trStatus;
        private String trStatusMsg;
    }

    public static class Response {
        String resultMsg;
        String resultCode;

        public ResultData resultData;

        /**
         * Only the exact string "000" counts as success; a null code or "0" does not.
         */
        public boolean isSuccessful() { return "000".equals(resultCode); }
        /**
         * Parses the code as an int, so "000" gives 0 and a null or non-numeric code gives -1. A
         * server code of "-1" therefore looks the same as an unreadable one.
         */
        public int getResultCode() {
            try {
                return Integer.parseInt(resultCode);
            } catch(NumberFormatException ne) {
                return -1;
            }
        };
        public String getResultMsg() { return resultMsg; }

        /**
         * Returns -1 both when resultData is absent and when trStatus is null or not a number.
         */
        public int getTrStatus() {
            if( resultData != null ) {
                try {
                    return Integer.parseInt(resultData.trStatus);
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
            return -1;
        }
        /**
         * Returns an empty string when resultData is absent, but can return null when resultData
         * exists without trStatusMsg.
         */
        public String getTrStatusMsg() {
            if( resultData != null ) { return resultData.trStatusMsg; }
            return "";
        }
    }
}
