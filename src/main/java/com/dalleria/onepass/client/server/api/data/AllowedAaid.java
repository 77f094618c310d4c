/*
 * Read-only holder for five strings (aaid, verificationType, verificationNm, vendorNm, vendorId)
 * exposed through final getters; no constructor or setter assigns them, so they stay null unless
 * filled reflectively.
 */
package com.dalleria.onepass.client.server.api.data;

/**
 * 허용된 AAID 정보를 담는 데이터 클래스
 */
public final class AllowedAaid {

    private String aaid;
    private String verificationType;
    private String verificationNm;
    private String vendorNm;
    private String vendorId;

    public final String getAaid() {
        return aaid;
    }

    public final String getVerificationType() {
        return verificationType;
    }

    public final String getVerificationNm() {
        return verificationNm;
    }

    public final String getVendorNm() {
        return vendorNm;
    }

    public final String getVendorId() {
        return vendorId;
    }
}
