/*
 * Report of a local authentication failure, serialized to JSON by toJson. command is fixed to
 * "reportLocalAuthFail" at construction; the other fields are filled through setters before toJson
 * is called.
 */
package com.dalleria.onepass.client.server.api.data;

import com.google.gson.GsonBuilder;
import com.dalleria.onepass.common.constants.OnePassServerProtocol;

/**
 * 로컬 인증 실패 보고 전문
 */
public class FailAuthContext implements OnePassServerProtocol {

    private final String command;
    private String trId;
    private String job;
    private String deviceMac;
    private String packageNm;
    private String aaid;
    private String resultMsg;
    /**
     * A primitive int, so it defaults to 0 and is always written, unlike the String fields, which
     * Gson omits while they are null.
     */
    private int resultCode;
    /**
     * No setter exists, so this stays null and is left out of the JSON.
     */
    private String reflectFlag;

    public FailAuthContext() {
        command = "reportLocalAuthFail";
    }

    public void setTrId(String trId) {
        this.trId = trId;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String toJson() {
        // A new Gson is built on each call; HTML escaping is off, so characters such as <, > and &
        // are written as-is instead of as Unicode escapes.
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }
}
