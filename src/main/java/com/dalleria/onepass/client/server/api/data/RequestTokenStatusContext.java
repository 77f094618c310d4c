/*
 * Builds the request body for the checkTokenStatus command and serializes it to JSON with Gson.
 * Callers set the fields through the setters and then call toJson. The fixed fields are always
 * included, and null fields are dropped.
 */
package com.dalleria.onepass.client.server.api.data;

import com.google.gson.GsonBuilder;
import com.dalleria.onepass.common.constants.OnePassServerProtocol;

/**
 * 컨텍스트
 */
public class RequestTokenStatusContext implements
        OnePassServerProtocol
{
    private final String bizReqType   = "app";
    private final String command      = "checkTokenStatus";
    private final String osKind       = "1";
    private final String sdkVersion   = "2.0.4.2";

    private String svcTrId;    // 서비스 요청ID
    private String siteId;     // 서비스 사이트ID
    private String svcId;      // 서비스ID
    private String loginId;    // 로그인 유저ID
    private String deviceId;   // 디바이스ID
    private String tokenSN;    // 토큰시리얼번호
    /**
     * This class has no setter for verifyType, so it stays null and Gson leaves it out of toJson
     * output.
     */
    private String verifyType; // 인증방식

    public RequestTokenStatusContext()
    {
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

    // 서비스 요청ID
    public void setSvcTrId(String svcTrId)
    {
        this.svcTrId = svcTrId;
    }

    // 로그인 유저ID
    public void setLoginId(String loginId)
    {
        this.loginId = loginId;
    }

    // 디바이스ID
    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    // 토큰시리얼번호
    public void setTokenSN(String tokenSN)
    {
        this.tokenSN = tokenSN;
    }

    public String toJson()
    {
        // A fresh Gson with HTML escaping disabled is built on each call, so values keep
        // characters like < and & unescaped.
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }

    public String getCommand()
    {
        return command;
    }
}
