/*
 * Service registration request serialized to JSON by toJson. The constructor fixes command to
 * "requestServiceRegist" and bizReqType to "app". Setters fill the remaining fields, and Gson
 * omits any left unset.
 */
package com.dalleria.onepass.client.server.api.data;

import com.google.gson.GsonBuilder;
import com.dalleria.onepass.common.constants.OnePassServerProtocol;

/**
 * 서비스 등록 요청(requestServiceRegist) 전문
 */
public class RequestRegContext implements OnePassServerProtocol {

    private final String command;
    private String siteId;
    private String svcId;
    private String svcTrId;
    private String deviceId;
    private String verifyType;
    private String loginId;
    private final String bizReqType;
    private String appId;
    private String tranData;

    public RequestRegContext() {
        command = "requestServiceRegist";
        bizReqType = "app";
    }

    public void setSvcTrId(String svcTrId) {
        this.svcTrId = svcTrId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSvcId(String svcId) {
        this.svcId = svcId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setTranData(String tranData) {
        this.tranData = tranData;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    public String toJson() {
        // Each call creates a Gson with HTML escaping off, so <, > and & appear literally in the
        // output.
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }

    /**
     * Returns the literal rather than the command field; both hold the same value.
     */
    public String getCommand() {
        return "requestServiceRegist";
    }
}
