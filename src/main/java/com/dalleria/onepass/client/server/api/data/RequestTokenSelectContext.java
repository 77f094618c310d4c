/*
 * Builds the request body for the requestTokenSelect command and serializes it to JSON with Gson.
 * A caller creates an instance, fills the variable fields through the setters in any order, then
 * calls toJson. The four fixed fields are written out with every request. Fields left unset stay
 * null and are omitted, because Gson skips null fields by default.
 */
package com.dalleria.onepass.client.server.api.data;

import com.google.gson.GsonBuilder;
import com.dalleria.onepass.common.constants.OnePassServerProtocol;

/**
 * 컨텍스트
 */
public class RequestTokenSelectContext implements
        OnePassServerProtocol
{
    /**
     * These final instance fields are still serialized by Gson, so every JSON body carries these
     * four fixed values.
     */
    private final String bizReqType   = "app";
    private final String command      = "requestTokenSelect";
    private final String osKind       = "1";
    private final String sdkVersion   = "2.0.4.2";

    private String svcTrId;    // 서비스 요청ID
    private String siteId;     // 서비스 사이트ID
    private String svcId;      // 서비스ID
    private String loginId;    // 로그인 유저ID
    private String deviceMac;  // 디바이스 맥주소
    private String verifyType; // 인증방식
    private String packageNms; // 패키지명

    public RequestTokenSelectContext()
    {
    }

    // 서비스 요청ID
    public void setSvcTrId(String svcTrId)
    {
        this.svcTrId = svcTrId;
    }

    // 서비스 사이트ID
    public void setSiteId(String siteId)
    {
        this.siteId = siteId;
    }

    // 서비스ID
    public void setSvcId(String svcId)
    {
        this.svcId = svcId;
    }

    // 로그인 유저ID
    public void setLoginId(String loginId)
    {
        this.loginId = loginId;
    }

    // 디바이스 맥주소
    public void setDeviceMac(String deviceMac)
    {
        this.deviceMac = deviceMac;
    }

    // 인증방식
    public void setVerifyType(String verifyType)
    {
        this.verifyType = verifyType;
    }

    // 패키지명
    public void setPackageNms(String packageNms)
    {
        this.packageNms = packageNms;
    }

    public String toJson()
    {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }

    /**
     * Returns the same command string that toJson writes into the body.
     */
    public String getCommand()
    {
        return command;
    }
}
