package com.dalleria.onepass.client.fido.uaf.asm.api;

import com.google.gson.JsonSyntaxException;
import com.dalleria.onepass.client.fido.uaf.asm.ASMObject;
import com.dalleria.onepass.client.fido.uaf.messages.Extension;

public class ASMResponse extends ASMObject {
    private Short statusCode;
    private Object responseData;
    private Extension[] exts;

    /**
     * @param subDatatype Indicates the type and content of a "Args" or "ResponseData" field.
     * When used with response serialization and deserialization has to be registered
     * as custom type adaptor for the abstract type.
     */
    public ASMResponse(String subDatatype) {
        super(subDatatype);
    }

    public Short getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Short statusCode) {
        this.statusCode = statusCode;
    }

    public Object getResponseData() {
        return responseData;
    }

    public void setResponseData(Object responseData) {
        this.responseData = responseData;
    }

    public Extension[] getExts() {
        return exts;
    }

    public void setExts(Extension[] exts) {
        this.exts = exts;
    }


    /**
     * Only single-threaded uses in parsing json.
     */
    public void fromJson(String json) throws JsonSyntaxException {
        //To throw JsonSyntaxException
        ASMResponse asmResponse = gson.fromJson(json, ASMResponse.class);
        if (asmResponse == null) {
            // Gson gives no object for empty input
            throw new JsonSyntaxException("empty ASM response");
        }

        //set response fields
        statusCode = asmResponse.statusCode;
        responseData = asmResponse.responseData;
        exts = asmResponse.exts;
    }

}
