/*
 * Mutable holder for one request's extra details that round-trips through Gson JSON: job type,
 * transaction, challenge, device and transaction ids, package name, service URL and two Bundles.
 * Callers fill it with the setters and call toJson, or rebuild one with fromJson. Gson reads and
 * writes the private fields directly, so the JSON keys are the field names.
 */
package com.dalleria.onepass.context;

import android.os.Bundle;

import com.google.gson.GsonBuilder;

public class AdditionalInfoContext {
    private String jobType;
    private String transaction;
    private String customChallenge;
    private Bundle addCertInfo;
    private Bundle addIssueInfo;
    private String deviceId;
    private String trId;
    private String job;
    private String packageNm;
    private String serviceURL;

    public void setJobType(String jobType) { this.jobType = jobType; }
    public String getJobType() { return jobType; }

    public void setTransaction(String transaction) { this.transaction = transaction; }
    public String getTransaction() { return transaction; }

    public void setCustomChallenge(String customChallenge) { this.customChallenge = customChallenge; }
    public String getCustomChallenge() { return customChallenge; }

    public void setAddCertInfo(Bundle addCertInfo) { this.addCertInfo = addCertInfo; }
    public Bundle getAddCertInfo() { return addCertInfo; }

    public void setAddIssueInfo(Bundle addIssueInfo) { this.addIssueInfo = addIssueInfo; }
    public Bundle getAddIssueInfo() { return addIssueInfo; }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getDeviceId() { return deviceId; }

    public void setTrId(String trId) { this.trId = trId; }
    public String getTrId() { return trId; }

    /**
     * The value is stored in job, so both the getter and the JSON key are job, not authJob.
     */
    public void setJob(String authJob) { this.job = authJob; }
    public String getJob() { return job; }

    public void setPackageNm(String packageNm) { this.packageNm = packageNm; }
    public String getPackageNm() { return packageNm; }

    public void setServiceURL(String serviceURL) { this.serviceURL = serviceURL; }
    public String getServiceURL() { return serviceURL; }

    public String toJson() {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }

    /**
     * Keys missing from the JSON leave their fields null, and unknown keys are ignored. A null
     * input returns null instead of an object.
     */
    public static AdditionalInfoContext fromJson(String json) {
        return new GsonBuilder().disableHtmlEscaping().create().fromJson(json, AdditionalInfoContext.class);
    }
}
