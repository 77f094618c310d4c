/*
 * Carries one server-supplied authenticator vendor record; AuthenticatorTypeList keys these
 * records by AAID and files authenticators by verification type. Only the AAID and the
 * verification type can be read back.
 */
package com.dalleria.onepass.structs;

import android.text.TextUtils;

public class AuthenticatorVendorInfo {

    private String vendor;
    private String aaid;
    private String vendorId;
    private String verificationType;
    private String verificationNm;

    public String getAaid() {
        return this.aaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public void setVendor(String vendor) {
        // Null or empty input is stored as "none", so this setter never leaves vendor empty.
        if (TextUtils.isEmpty(vendor)) {
            this.vendor = "none";
        } else {
            this.vendor = vendor;
        }
    }

    public void setVendorId(String vendorId) {

        this.vendorId = vendorId;
    }

    String getVerificationType() {

        return this.verificationType;
    }

    public void setVerificationType(String verificationType) {

        this.verificationType = verificationType;
    }

    public void setVerificationNm(String verificationNm) {

        this.verificationNm = verificationNm;
    }
}
