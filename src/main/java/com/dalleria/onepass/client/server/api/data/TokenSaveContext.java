/*
 * Builds the tokenSave command body and returns it as a Gson JSON tree rather than a string. A
 * caller sets the token serial number, device key, stored token value and package name, then calls
 * getObject. The two fixed fields are always included.
 */
package com.dalleria.onepass.client.server.api.data;

import com.google.gson.GsonBuilder;
import com.dalleria.onepass.common.constants.OnePassServerProtocol;

public class TokenSaveContext implements
        OnePassServerProtocol
{
    private final String command             = "tokenSave";
    private final String secureChannelVersion = "1";

    private String tokenSN;             // 토큰시리얼번호
    private String devicePuk;           // 디바이스 공개키
    private String secureToken;         // 토큰저장값
    private String packageNm;           // 패키지명

    public TokenSaveContext()
    {
    }

    public void setTokenSN(String tokenSN)
    {
        this.tokenSN = tokenSN;
    }

    public void setDevicePuk(String devicePuk)
    {
        this.devicePuk = devicePuk;
    }

    public void setSecureToken(String secureToken)
    {
        this.secureToken = secureToken;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    public Object getObject()
    {
        // Returns a JsonElement typed as Object, so the body can be nested inside another JSON
        // structure without being encoded twice as a string. Null fields are left out of the tree.
        return new GsonBuilder().disableHtmlEscaping().create().toJsonTree(this);
    }

    /**
     * Returns the same command value that getObject writes into the tree.
     */
    public String getCommand()
    {
        return command;
    }
}
