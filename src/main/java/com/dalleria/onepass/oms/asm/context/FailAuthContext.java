/*
 * Builds the report sent when local authentication fails. The constructor fixes the command to
 * "reportLocalAuthFail" and the result code to 101003, and callers set the AAID, device MAC,
 * transaction ID, job, package, result message and reflect flag before calling toJSON. There is no
 * setter for command or resultCode, so through this class's own methods both keep their
 * constructor values. xorDecode is a static helper that uses no instance state.
 */
package com.dalleria.onepass.oms.asm.context;

import com.dalleria.onepass.oms.asm.utility.JsonHelper;

public class FailAuthContext {

    /**
     * commande envoyée au serveur
     */
    private final String COMMAND_FAILAUTH = "reportLocalAuthFail";
    private String command;

    /**
     * ID authentificateur
     */
    private String aaid;

    /**
     * mac
     */
    private String deviceMac;

    private String trId = null;

    private String job = null;

    private String packageNm = null;

    /**
     * Valeur de code de résultat
     */
    private String resultCode;

    private String resultMsg;

    private String reflectFlag;

    public FailAuthContext() {
        command = COMMAND_FAILAUTH;
        // Stored as the string "101003", so the JSON carries it quoted rather than as a number.
        resultCode = String.valueOf(101003);
    }

    public String getCommand() {
        return this.command;
    }

    public void setTrId(String trId) {
        this.trId = trId;
    }

    public String getTrId() {
        return this.trId;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getJob() {
        return job;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    public String getPackageNm() {
        return packageNm;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public String getAaid() {
        return aaid;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String toJSON() {
        return JsonHelper.gson.toJson(FailAuthContext.this);
    }

    public String getReflectFlag() {
        return reflectFlag;
    }

    public void setReflectFlag(String param) {
        this.reflectFlag = param;
    }

    /**
     * Walks backwards from the last character in pairs: the current index is XORed with 0x44, and
     * the one before it with 0x3E. Positions are therefore keyed by distance from the end. For
     * length 4, indices 3 and 1 use 0x44 and indices 2 and 0 use 0x3E; for length 3, index 0 takes
     * 0x44 and the break ends the loop. Empty input yields an empty string.
     */
    public static String xorDecode(String str)
    {
        int strLen = str.length();
        char[] retstr = new char[strLen];

        for(int i = strLen-1; i>=0 ; i--)
        {
            retstr[i] = (char) (str.charAt(i--) ^ (byte) 0x44);
            if(i<0) break;
            retstr[i] = (char) (str.charAt(i) ^ (byte) 0x3E);
        }

        return new String(retstr);
    }
}
