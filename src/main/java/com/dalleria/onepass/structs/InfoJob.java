/*
 * Holds the details of one job: the main and current job names, appended jobs, client type,
 * transaction data and signing request bytes. setAppendJobList turns a JSON array into AppendJob
 * objects, parsing each element with Gson. The transaction list, transaction type and sign data
 * are stored without getters here.
 */
package com.dalleria.onepass.structs;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.common.CommonFunctions;

import org.json.JSONArray;
import org.json.JSONException;

public class InfoJob {


    private static final String CLASS_NAME = "InfoJob";
    private String mainJob;
    private String job;
    /**
     * Null until setAppendJobList runs; after that it has one slot per array element.
     */
    private AppendJob[] appendJobList;
    private String fidoClientType;
    private String transaction;
    private String[] transactionList;
    private String transType;
    private byte[] signReqDt;


    public void setMainJob(String text){
        this.mainJob = text;
    }

    public String getMainJob() {
        return this.mainJob;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setAppendJobList(JSONArray jsonArray) {
        OnePassLogger.d(CLASS_NAME, InfoQRPUSH.decodeText(""), CommonFunctions.xorDecode(""));
        // Reset first so that an earlier list is discarded even if the new array fails partway
        // through.
        this.appendJobList = null;
        try {
            this.appendJobList = new AppendJob[jsonArray.length()];
            OnePassLogger.i(CLASS_NAME, InfoQRPUSH.decodeText(""), CommonFunctions.xorDecode("") + appendJobList.length);
            for (int i = 0; i < this.appendJobList.length; ++i) {
                // Each element is turned back into a string and parsed by Gson; a
                // JsonSyntaxException is unchecked and not caught here, so it propagates to the
                // caller.
                AppendJob aJob = AppendJob.fromJson(jsonArray.getJSONObject(i).toString());
                this.appendJobList[i] = aJob;
            }
        } catch (JSONException e) {
            OnePassLogger.e(CLASS_NAME, InfoQRPUSH.decodeText(""), CommonFunctions.xorDecode("") + e.getMessage());
        }
        OnePassLogger.d(CLASS_NAME, InfoQRPUSH.decodeText(""), CommonFunctions.xorDecode(""));
    }

    public AppendJob[] getAppendJobList() {
        return this.appendJobList;
    }

    public void setFidoClientType(String text){
        this.fidoClientType = text;
    }

    public String getFidoClientType() {
        return this.fidoClientType;
    }

    public void setTransaction(String text) {
        this.transaction = text;
    }

    public String getTransaction(){
        return this.transaction;
    }


    public void setTransactionList(String[] transactionList) {
        this.transactionList = transactionList;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public void setSignReqDt(byte[] signReqDt) {
        this.signReqDt = signReqDt;
    }
}
