/*
 * Holds one certificate entry's issue type, certificate and AAID as strings, and converts it to
 * and from JSON through the shared Gson instance in JsonHelper.
 */
package com.dalleria.onepass.oms.asm.context;

import com.dalleria.onepass.oms.asm.utility.JsonHelper;

/**
 * Additional certificate information.
 */
public class AdditionalCertInfoContext {

    /**
     * 발급 방식
     */
    private String issueType;

    /**
     * Certificate
     */
    private String certificate;

    /**
     * AAID
     */
    private String aaid;

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }

    public String getIssueType() {
        return issueType;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public String getAaid() {
        return aaid;
    }

    /**
     * Serializes this instance as it stands when called, so set every value before calling.
     */
    public String toJSON() {
        return JsonHelper.gson.toJson(AdditionalCertInfoContext.this);
    }

    /**
     * Builds a new instance from the JSON text, and keys missing from the input leave their fields
     * null. Gson throws JsonSyntaxException on malformed text.
     */
    public static AdditionalCertInfoContext fromJSON (String strJson){
        return JsonHelper.gson.fromJson(strJson, AdditionalCertInfoContext.class);
    }
}
