package com.dalleria.onepass.oms.asm.context;

import com.dalleria.onepass.oms.asm.utility.JsonHelper;

/**
 * Additional issue information.
 */
public class AdditionalIssueInfoContext {

    /**
     * reference number
     */
    private String refNumber;

    /**
     * 认证码
     */
    private String authCode;

    /**
     * CA代码
     */
    private String caCode;

    /**
     * CA地址
     */
    private String caAddress;

    /**
     * OCSP地址
     */
    private String ocspAddress;

    private String plain;

    /**
     * Setter for <tt>refNumber</tt>.
     *
     * @param refNumber the reference number
     */
    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }

    /**
     * Getter for <tt>refNumber</tt>.
     *
     * @return the reference number
     */
    public String getRefNumber() {
        return refNumber;
    }


    /**
     * Setter for <tt>authCode</tt>.
     *
     * @param authCode the authCode
     */
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /**
     * Getter for <tt>authCode</tt>.
     *
     * @return the authCode
     */
    public String getAuthCode() {
        return authCode;
    }

    /**
     * Setter for <tt>caCode</tt>.
     *
     * @param caCode the caCode
     */
    public void setCaCode(String caCode) {
        this.caCode = caCode;
    }

    /**
     * Getter for <tt>caCode</tt>.
     *
     * @return the caCode
     */
    public String getCaCode() {
        return caCode;
    }

    /**
     * Setter for <tt>caAddress</tt>.
     *
     * @param caAddress the caAddress
     */
    public void setCaAddress(String caAddress) {
        this.caAddress = caAddress;
    }

    /**
     * Getter for <tt>caAddress</tt>.
     *
     * @return the caAddress
     */
    public String getCaAddress() {
        return caAddress;
    }

    /**
     * Setter for <tt>ocspAddress</tt>.
     *
     * @param ocspAddress the ocspAddress
     */
    public void setOcspAddress(String ocspAddress) {
        this.ocspAddress = ocspAddress;
    }

    /**
     * Getter for <tt>ocspAddress</tt>.
     *
     * @return the ocspAddress
     */
    public String getOcspAddress() {
        return ocspAddress;
    }

    /**
     * Setter for <tt>plain</tt>.
     *
     * @param plain the plain
     */
    public void setPlain(String plain) {
        this.plain = plain;
    }

    /**
     * Getter for <tt>plain</tt>.
     *
     * @return the plain
     */
    public String getPlain() {
        return plain;
    }

    public String toJSON() {
        return JsonHelper.gson.toJson(AdditionalIssueInfoContext.this);
    }

    public static AdditionalIssueInfoContext fromJSON (String strJson){
        return JsonHelper.gson.fromJson(strJson, AdditionalIssueInfoContext.class);
    }
}
