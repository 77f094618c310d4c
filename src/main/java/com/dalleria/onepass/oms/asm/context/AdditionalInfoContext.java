/*
 * Carries the values shared by one operation: job and job type, transaction, custom challenge,
 * device, package and transaction IDs, and the service identifiers and URL. It also holds nested
 * issue and certificate info, both as typed context objects and as Android Bundles. Callers fill
 * it through setters and read it back, or move it as JSON through the shared Gson in JsonHelper.
 * The typed nested objects and the Bundle fields are stored independently, and nothing here keeps
 * them in step, so a caller that sets one form must also set the other if both are read.
 */
package com.dalleria.onepass.oms.asm.context;

import android.os.Bundle;

import com.dalleria.onepass.oms.asm.utility.JsonHelper;

public class AdditionalInfoContext {

    private String job;
    /**
     * Single issue-info object, written by toJSON as a nested JSON object.
     */
    private AdditionalIssueInfoContext issueInfoContext;
    /**
     * May be null or any length. The setter stores the caller's array reference, so later changes
     * to that array show through here.
     */
    private AdditionalCertInfoContext certInfoContext[];

    private String customChallenge;

    private String transaction;

    private String deviceId;

    private String packageNm;

    private String trId;

    /**
     * (服务) 事件标识符
     */
    private String serviceEventId;

    /**
     * (服务) 用户标识符
     */
    private String serviceUserId;

    /**
     * (服务) 应用标识符
     */
    private String serviceAppId;

    /**
     * service url
     */
    private String serviceURL;

    private String jobType;

    /**
     * Bundle forms of the cert and issue info, kept apart from the typed fields above. Their
     * setters store the caller's Bundle reference.
     */
    private Bundle addCertInfo;
    private Bundle addIssueInfo;

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getJobType() {
        return jobType;
    }

    public void setServiceEventId(String serviceEventId) {
        this.serviceEventId = serviceEventId;
    }

    public String getServiceEventId() {
        return serviceEventId;
    }

    public void setServiceUserId(String serviceUserId) {
        this.serviceUserId = serviceUserId;
    }

    public void setServiceAppId(String serviceAppId) {
        this.serviceAppId = serviceAppId;
    }

    public String getServiceAppId() {
        return serviceAppId;
    }

    public String getServiceUserId() {
        return serviceUserId;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setCustomChallenge(String customChallenge) {
        this.customChallenge = customChallenge;
    }

    public String getCustomChallenge() {
        return customChallenge;
    }

    public void setAddCertInfo(Bundle addCertInfo) {
        this.addCertInfo = addCertInfo;
    }

    public Bundle getAddCertInfo() {
        return addCertInfo;
    }

    public void setAddIssueInfo(Bundle addIssueInfo) {
        this.addIssueInfo = addIssueInfo;
    }

    public Bundle getAddIssueInfo() {
        return addIssueInfo;
    }

    public void setCertInfoContext(AdditionalCertInfoContext[] certInfoContext) {
        this.certInfoContext = certInfoContext;
    }

    /**
     * Returns the stored array itself, so callers can change its elements in place.
     */
    public AdditionalCertInfoContext[] getCertInfoContext() {
        return certInfoContext;
    }

    public void setIssueInfoContext(AdditionalIssueInfoContext issueInfoContext) {
        this.issueInfoContext = issueInfoContext;
    }

    public AdditionalIssueInfoContext getIssueInfoContext() {
        return this.issueInfoContext;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setTrId(String trId) {
        this.trId = trId;
    }

    public String getTrId() {
        return trId;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getJob() {
        return job;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    public String getPackageNm() {
        return packageNm;
    }

    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    public String getServiceURL() {
        return serviceURL;
    }

    /**
     * Passes this whole object, with the nested contexts and Bundles, to the shared Gson.
     */
    public String toJSON() {
        return JsonHelper.gson.toJson(AdditionalInfoContext.this);
    }

    /**
     * Keys missing from the input leave their fields null. Certificate entries are rebuilt as
     * AdditionalCertInfoContext objects, taken from the array's declared element type.
     */
    public static AdditionalInfoContext fromJSON (String strJson){
        return JsonHelper.gson.fromJson(strJson, AdditionalInfoContext.class);
    }
}
