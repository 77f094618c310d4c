/*
 * Builds the tokenSelect command body from a token serial number, a nonce and a package name. It
 * returns the body as a Gson JSON tree, always including the command and secure channel version.
 */
package com.dalleria.onepass.client.server.api.data;

import com.google.gson.GsonBuilder;
import com.dalleria.onepass.common.constants.OnePassServerProtocol;

public class TokenSelectContext implements
        OnePassServerProtocol
{
    private final String command             = "tokenSelect";
    private final String secureChannelVersion = "1";

    private String tokenSN;             // 토큰시리얼번호
    private String nonce;               // nonce
    private String packageNm;           // 패키지명

    public TokenSelectContext()
    {
    }

    public void setTokenSN(String tokenSN)
    {
        this.tokenSN = tokenSN;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    public void setNonce(String nonce)
    {
        this.nonce = nonce;
    }

    public Object getObject()
    {
        // A JsonElement is returned as Object for embedding into a larger message. Unset fields
        // are absent from it.
        return new GsonBuilder().disableHtmlEscaping().create().toJsonTree(this);
    }
}
