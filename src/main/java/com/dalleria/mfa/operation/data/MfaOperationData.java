/*
 * Mutable holder that passes through every stage of an MFA operation. Each setter returns this, so
 * a stage can chain updates and hand the same instance to the next future. Registration fills the
 * request, device and OnePass fields first, RegistrationResponseListener adds the authenticator id
 * and user verification, and the stored user record is built from these values. Authentication
 * fills the user id, device id and verification from the stored user. No field is validated or
 * defaulted, so an unset string is null and userVerification is 0.
 */
package com.dalleria.mfa.operation.data;

public class MfaOperationData {

    /**
     * Verification method value, either reported by OnePass during registration or read from the
     * stored user's default during authentication. UafAuthenticator.valueOf maps it to an
     * authenticator.
     */
    private int userVerification;

    private String deviceId;

    /**
     * AAID of the authenticator matching userVerification, or null when UafAuthenticator has no
     * match.
     */
    private String authenticatorId;

    /**
     * Starts as the request's login id during registration; during authentication it is replaced
     * by the id from the stored user record.
     */
    private String userId;

    /**
     * Forwarded to the OnePass request builder when the transaction-id request is made.
     */
    private String pushDeviceToken;

    private String applicationId;

    /**
     * Used to build the site info request, to key each inserted site, and to look up or store the
     * user.
     */
    private String mfaServerUrl;

    private String mfaSiteId;

    private String mfaSiteName;

    private String mfaServiceId;

    private String mfaServiceName;

    private String onePassServerUrl;

    private String onePassSiteId;

    private String onePassServiceId;

    /**
     * Copied from the request's trId and sent with the OnePass TRANSACTION_ID request.
     */
    private String onePassTransactionId;

    public int getUserVerification() {
        return userVerification;
    }

    public MfaOperationData setUserVerification(int userVerification) {
        this.userVerification = userVerification;
        return this;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public MfaOperationData setApplicationId(String applicationId) {
        this.applicationId = applicationId;
        return this;
    }

    public String getAuthenticatorId() {
        return authenticatorId;
    }

    public MfaOperationData setAuthenticatorId(String authenticatorId) {
        this.authenticatorId = authenticatorId;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public MfaOperationData setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public MfaOperationData setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getPushDeviceToken() {
        return pushDeviceToken;
    }

    public MfaOperationData setPushDeviceToken(String pushDeviceToken) {
        this.pushDeviceToken = pushDeviceToken;
        return this;
    }

    public String getMfaServerUrl() {
        return mfaServerUrl;
    }

    public MfaOperationData setMfaServerUrl(String mfaServerUrl) {
        this.mfaServerUrl = mfaServerUrl;
        return this;
    }

    public String getMfaSiteId() {
        return mfaSiteId;
    }

    public MfaOperationData setMfaSiteId(String mfaSiteId) {
        this.mfaSiteId = mfaSiteId;
        return this;
    }

    public String getMfaSiteName() {
        return mfaSiteName;
    }

    public MfaOperationData setMfaSiteName(String mfaSiteName) {
        this.mfaSiteName = mfaSiteName;
        return this;
    }

    public String getMfaServiceId() {
        return mfaServiceId;
    }

    public MfaOperationData setMfaServiceId(String mfaServiceId) {
        this.mfaServiceId = mfaServiceId;
        return this;
    }

    public String getMfaServiceName() {
        return mfaServiceName;
    }

    public MfaOperationData setMfaServiceName(String mfaServiceName) {
        this.mfaServiceName = mfaServiceName;
        return this;
    }

    public String getOnePassServerUrl() {
        return onePassServerUrl;
    }

    public MfaOperationData setOnePassServerUrl(String onePassServerUrl) {
        this.onePassServerUrl = onePassServerUrl;
        return this;
    }

    public String getOnePassSiteId() {
        return onePassSiteId;
    }

    public MfaOperationData setOnePassSiteId(String onePassSiteId) {
        this.onePassSiteId = onePassSiteId;
        return this;
    }

    public String getOnePassServiceId() {
        return onePassServiceId;
    }

    public MfaOperationData setOnePassServiceId(String onePassServiceId) {
        this.onePassServiceId = onePassServiceId;
        return this;
    }

    public String getOnePassTransactionId() {
        return onePassTransactionId;
    }

    public MfaOperationData setOnePassTransactionId(String onePassTransactionId) {
        this.onePassTransactionId = onePassTransactionId;
        return this;
    }

}
