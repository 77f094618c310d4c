package com.dalleria.onepass.client.fido.uaf.asm.api;

import com.dalleria.onepass.client.fido.uaf.asm.ASMObject;
import com.dalleria.onepass.client.fido.uaf.messages.Extension;
import com.dalleria.onepass.client.fido.uaf.messages.Version;

public class ASMRequest extends ASMObject {
    private Request requestType;
    private Version asmVersion;
    private Short authenticatorIndex;
    private Object args;
    private Extension[] exts;

    /**
     * @param subDatatype Indicates the type and content of a "Args" or "ResponseData" field.
     * When used with request or response serialization and deserialization has to be registered
     * as custom type adaptor for the abstract type.
     */
    public ASMRequest(String subDatatype) {
        super(subDatatype);
    }

    public Request getRequestType() {
        return requestType;
    }

    public void setRequestType(Request requestType) {
        this.requestType = requestType;
    }

    public Version getAsmVersion() {
        return asmVersion;
    }

    public void setAsmVersion(Version asmVersion) {
        this.asmVersion = asmVersion;
    }

    public Short getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public void setAuthenticatorIndex(Short authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    public Object getArgs() {
        return args;
    }

    public void setArgs(Object args) {
        this.args = args;
    }

    public Extension[] getExts() {
        return exts;
    }

    public void setExts(Extension[] exts) {
        this.exts = exts;
    }

    public String toJson() {
        return gson.toJson(this);
    }
}
