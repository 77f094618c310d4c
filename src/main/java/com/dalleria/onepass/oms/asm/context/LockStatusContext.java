/*
 * Records local-failure lock state, namely failure type, allowed and actual failure counts, lock
 * status, lock time values and limit target, and moves it between JSON and an Android Bundle.
 * Integer fields start at -1 and the time strings at "0", so an unset count reads as -1 rather
 * than 0. limitTarget has no such initializer and starts at 0. toBundle writes every field as a
 * string, so readers must parse the counts back into integers.
 */
package com.dalleria.onepass.oms.asm.context;

import android.os.Bundle;

import com.dalleria.onepass.oms.asm.utility.JsonHelper;

public class LockStatusContext {

    private int limitTarget;
    private int localFailType = -1;
    private int localFailAllowCnt = -1;
    private int localFailCnt = -1;
    private int lockStatus = -1;
    private String lockDt = "0";
    private String localFailLockTime = "0";

    /**
     * Bundle keys used by toBundle, spelled the same as the matching field names.
     */
    public static final String PROTOCOL_LIMITTARGET = "limitTarget";
    public static final String PROTOCOL_LOCALFAILTYPE = "localFailType";
    public static final String PROTOCOL_LOCALFAILALLOWCNT = "localFailAllowCnt";
    public static final String PROTOCOL_LOCALFAILCNT = "localFailCnt";
    public static final String PROTOCOL_LOCKSTATUS = "lockStatus";
    public static final String PROTOCOL_LOCKDT = "lockDt";
    public static final String PROTOCOL_LOCALFAILLOCKTIME = "localFailLockTime";

    public void setLimitTarget(int limitTarget) {
        this.limitTarget = limitTarget;
    }

    public int getLimitTarget() {
        return limitTarget;
    }

    public void setLocalFailType(int localFailType) {
        this.localFailType = localFailType;
    }

    public int getLocalFailType() {
        return localFailType;
    }

    public void setLocalFailAllowCnt(int localFailAllowCnt) {
        this.localFailAllowCnt = localFailAllowCnt;
    }

    public int getLocalFailAllowCnt() {
        return localFailAllowCnt;
    }

    public void setLocalFailCnt(int localFailCnt) {
        this.localFailCnt = localFailCnt;
    }

    public int getLocalFailCnt() {
        return localFailCnt;
    }

    public void setLockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
    }

    public int getLockStatus() {
        return lockStatus;
    }

    public void setLockDt(String lockDt) {
        this.lockDt = lockDt;
    }

    public String getLockDt() {
        return lockDt;
    }

    public void setLocalFailLockTime(String localFailLockTime) {
        this.localFailLockTime = localFailLockTime;
    }

    public String getLocalFailLockTime() {
        return localFailLockTime;
    }

    public String toJSON() {
        return JsonHelper.gson.toJson(LockStatusContext.this);
    }

    /**
     * Gson uses the implicit no-arg constructor, so keys missing from the JSON keep the -1 and "0"
     * defaults instead of 0 and null.
     */
    public static  LockStatusContext fromJSON(String str) {
        return JsonHelper.gson.fromJson(str, LockStatusContext.class);
    }

    /**
     * Writes into the caller's Bundle and returns it, or into a new Bundle when null is passed.
     * Entries already present under these keys are overwritten. With nothing set, localFailCnt is
     * stored as "-1" and lockDt as "0".
     */
    public Bundle toBundle(Bundle bundledata)
    {
        if ( null == bundledata)
        {
            bundledata = new Bundle();
        }

        bundledata.putString(PROTOCOL_LIMITTARGET, String.valueOf(limitTarget));
        bundledata.putString(PROTOCOL_LOCALFAILTYPE, String.valueOf(localFailType));
        bundledata.putString(PROTOCOL_LOCALFAILALLOWCNT, String.valueOf(localFailAllowCnt));
        bundledata.putString(PROTOCOL_LOCALFAILCNT, String.valueOf(localFailCnt));
        bundledata.putString(PROTOCOL_LOCKSTATUS, String.valueOf(lockStatus));
        // These two strings go in unchanged, so a null passed to their setters is stored as a null
        // value under the key.
        bundledata.putString(PROTOCOL_LOCKDT, lockDt);
        bundledata.putString(PROTOCOL_LOCALFAILLOCKTIME, localFailLockTime);

        return bundledata;
    }

    /**
     * This helper and the next two return their argument unchanged, null included, and use no
     * instance state.
     */
    public static String decodeString(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }

    public static String unscrambleText(String s) {
        return s;
    }
}
