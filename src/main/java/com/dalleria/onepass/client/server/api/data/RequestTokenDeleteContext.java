/*
 * Token deletion request serialized to JSON by toJson. The constructor fixes command to
 * "deleteTokens" and sets osKind and sdkVersion to constants. Setters supply site, service, login,
 * verification type, tokenSN, deviceMac and packageNm, and Gson omits any of these left null.
 */
package com.dalleria.onepass.client.server.api.data;

import com.google.gson.GsonBuilder;
import com.dalleria.onepass.common.constants.OnePassServerProtocol;

/**
 * 토큰 삭제 요청(deleteTokens) 전문
 * 전문 Json serialize 용으로 사용.
 */
public class RequestTokenDeleteContext implements OnePassServerProtocol {

    private final String command;
    private final String osKind;
    private final String sdkVersion;
    private String siteId;
    private String svcId;
    private String loginId;
    private String verifyType;
    private String tokenSN;
    private String deviceMac;
    private String packageNm;

    public RequestTokenDeleteContext() {
        command = "deleteTokens";
        osKind = "1";
        // The same sdkVersion literal also appears in DeviceInfoReg, so changing the version means
        // updating both.
        sdkVersion = "2.0.4.2";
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

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setTokenSN(String tokenSN) {
        this.tokenSN = tokenSN;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    public String toJson() {
        // HTML escaping is disabled, so characters like < and & are written literally; a new Gson
        // is created on each call.
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }

    /**
     * request에 대한 api 명을 가져오는 메서드
     * @return 전문의 command
     */
    public String getCommand() {
        // Returns the literal directly; it matches the value stored in command.
        return "deleteTokens";
    }
}
