/*
 * Builds a delResultResp message from a transaction id and a result code and serializes it to JSON
 * with Gson.
 */
package com.dalleria.onepass.client.server.api.data;

import com.google.gson.GsonBuilder;
import com.dalleria.onepass.common.constants.OnePassServerProtocol;

public class ResponseDeregContext implements
        OnePassServerProtocol
{
    /**
     * Always serialized, so the JSON names the message type even when neither setter was called.
     */
    private final String command = "delResultResp";

    private String trId;       // 트랜젝션 아이디
    private String resultCode; // 결과코드

    public ResponseDeregContext()
    {
    }

    // 트랜젝션 아이디
    public void setTrId(String trId)
    {
        this.trId = trId;
    }

    // 결과코드
    public void setResultCode(String resultCode)
    {
        this.resultCode = resultCode;
    }

    public String toJson()
    {
        // If a setter is never called, that key is absent from the output, because Gson skips
        // nulls.
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }
}
