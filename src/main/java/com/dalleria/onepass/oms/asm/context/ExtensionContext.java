/*
 * Packs a command name with its signed data and certificate, and emits them as JSON text, as
 * base64url-encoded JSON, or as a Gson JSON tree that can be placed inside a larger document.
 */
package com.dalleria.onepass.oms.asm.context;

import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;
import com.dalleria.onepass.oms.asm.utility.JsonHelper;

/**
 * Holds a command with its signed data and certificate.
 */
public class ExtensionContext {

    private String command;

    /**
     * signed data
     */
    private String signedData;

    private String certificate;

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    public String getSignedData() {
        return signedData;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String getCertificate() {
        return certificate;
    }

    public String toJSON() {
        return JsonHelper.gson.toJson(ExtensionContext.this);
    }

    /**
     * String.getBytes() uses the platform default charset before base64url encoding, so the output
     * depends on that charset for non-ASCII values.
     */
    public String toJSONB64() {
        return Base64URLHelper.encodeToString(toJSON().getBytes());
    }

    /**
     * Returns a Gson JsonElement typed as Object, which CustomCmdsContext.addCommand can take
     * directly into its command array without re-parsing text.
     */
    public Object getObject() {
        return JsonHelper.gson.toJsonTree(ExtensionContext.this);
    }
}
