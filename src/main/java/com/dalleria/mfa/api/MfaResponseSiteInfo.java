/*
 * Holds a reply listing sites, each as an id, a name and an icon. MfaDatabaseHelper.getSiteInfo
 * stores each entry as a site row under the server URL it asked.
 */
package com.dalleria.mfa.api;

public class MfaResponseSiteInfo extends MfaResponse {

    private ResultData[] resultData;

    public ResultData[] getResultData() {
        return resultData;
    }

    public static class ResultData {
        private String siteId;
        private String siteName;
        private String siteIcon;

        public String getSiteId() {
            return siteId;
        }

        public String getSiteName() {
            return siteName;
        }

        public String getSiteIcon() {
            return siteIcon;
        }
    }
}
