/*
 * Request body for the bizReqCheck command: set the transaction id, user id, device id and
 * package, then toJSON writes every non-null field with Gson, including the fixed command, osKind
 * and sdkVersion.
 */
package com.dalleria.onepass.context;

import com.google.gson.GsonBuilder;
import com.dalleria.onepass.common.constants.OnePassServerProtocol;

public class JobListContext implements OnePassServerProtocol {

    private final String command = "bizReqCheck";
    private String trId;
    private String userId;
    private String deviceMac;
    private String packageNm;
    private final String isSpass = "";
    private final String osKind = "1";
    private final String sdkVersion = "2.0.4.2";
    /**
     * siteId and svcId have no setters, so they stay null and Gson leaves them out of the JSON.
     */
    private String siteId;
    private String svcId;

    public JobListContext() {
    }

    public void setTrId(String trId) {
        this.trId = trId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    public String toJSON() {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }
}
