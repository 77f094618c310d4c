/*
 * Parses OnePass server JSON replies with org.json. parse fills a new parser's fields from a job
 * check reply, while parseSimpleAuth and parseQrPush return their own result objects. Malformed
 * JSON is turned into an OnePass exception rather than passed through.
 */
package com.dalleria.onepass.common;

import android.content.Context;

import com.dalleria.onepass.client.constants.OnePassError;
import com.dalleria.onepass.client.exception.OnePassException;
import com.dalleria.onepass.client.exception.OnePassIllegalArgumentException;
import com.dalleria.onepass.structs.InfoJob;
import com.dalleria.onepass.structs.InfoQRPUSH;
import com.dalleria.onepass.structs.ResultSimpleAuth;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 서버 응답(작업 확인, 간편인증, QR/PUSH 요청키)을 파싱한다.
 */
public class OnePassResultParser {

    private int resultCode;
    private String resultMsg;
    private String userID;
    private String siteId;
    private String svcId;
    /**
     * Starts as an empty array, so getSubJobList never returns null even when the reply has no job
     * list.
     */
    private InfoJob[] subJobList = new InfoJob[0];

    /**
     * 작업 확인(bizReqCheck) 응답을 파싱한다.
     */
    public static OnePassResultParser parse(String result, Context context) throws OnePassException {
        OnePassResultParser parser = new OnePassResultParser();
        try {
            JSONObject jo = new JSONObject(result);
            String code = jo.optString("resultCode");
            // optString gives "" for a missing key, which is read as 0. "0000" also gives 0, while
            // a non-numeric code such as "E01" throws NumberFormatException and becomes
            // DATA_PARSING_ERROR.
            parser.resultCode = code.isEmpty() ? 0 : Integer.parseInt(code);
            parser.resultMsg = jo.optString("resultMsg");
            JSONObject data = jo.optJSONObject("resultData");
            // Without resultData only the code and the message are set; the ids stay null and the
            // job list stays empty.
            if (data == null) {
                return parser;
            }
            // The null default makes a missing key read as null instead of an empty string.
            parser.userID = data.optString("loginId", null);
            parser.siteId = data.optString("siteId", null);
            parser.svcId = data.optString("svcId", null);
            JSONArray jobs = data.optJSONArray("jobList");
            if (jobs != null) {
                parser.subJobList = new InfoJob[jobs.length()];
                for (int i = 0; i < jobs.length(); i++) {
                    // An entry that is not a JSON object throws JSONException, so one bad entry
                    // fails the whole parse.
                    JSONObject j = jobs.getJSONObject(i);
                    InfoJob job = new InfoJob();
                    job.setMainJob(j.optString("mainJob", null));
                    job.setJob(j.optString("job", null));
                    job.setFidoClientType(j.optString("fidoClientType", null));
                    job.setTransaction(j.optString("transaction", null));
                    JSONArray append = j.optJSONArray("appendJobList");
                    if (append != null) {
                        // The append list is kept as the raw JSONArray and is not parsed here.
                        job.setAppendJobList(append);
                    }
                    parser.subJobList[i] = job;
                }
            }
        } catch (JSONException | NumberFormatException e) {
            // The message is localized through the context, whereas parseSimpleAuth passes the raw
            // exception message.
            throw new OnePassException(OnePassError.DATA_PARSING_ERROR.getCode(),
                    OnePassError.DATA_PARSING_ERROR.getMessage(context));
        }
        return parser;
    }

    public static ResultSimpleAuth parseSimpleAuth(String result) throws OnePassException {
        try {
            JSONObject jo = new JSONObject(result);
            ResultSimpleAuth simple = new ResultSimpleAuth();
            // The code stays a string here, with no numeric check.
            simple.setResultCode(jo.optString("resultCode"));
            simple.setResultMsg(jo.optString("resultMsg"));
            return simple;
        } catch (JSONException e) {
            throw new OnePassException(OnePassError.DATA_PARSING_ERROR.getCode(), e.getMessage());
        }
    }

    /**
     * QR/PUSH 요청키 (JSON) 에서 거래 ID, 서버 주소를 읽는다.
     */
    public static InfoQRPUSH parseQrPush(String requestKey) throws OnePassIllegalArgumentException {
        try {
            // The request key must itself be a JSON object, and a missing key leaves its value
            // null.
            JSONObject jo = new JSONObject(requestKey);
            InfoQRPUSH info = new InfoQRPUSH();
            info.setTransactionID(jo.optString("trId", null));
            info.setTopsUrl(jo.optString("topsUrl", null));
            info.setSvrId(jo.optString("svrId", null));
            return info;
        } catch (JSONException e) {
            throw new OnePassIllegalArgumentException(e.getMessage());
        }
    }

    /** 보관한 결과를 비운다. */
    public void Init() {
        // Puts the parser back in the state of a fresh instance.
        resultCode = 0;
        resultMsg = null;
        userID = null;
        siteId = null;
        svcId = null;
        subJobList = new InfoJob[0];
    }

    public int getResultCode() { return resultCode; }
    public String getResultMsg() { return resultMsg; }
    public String getUserID() { return userID; }
    public String getSiteId() { return siteId; }
    public String getSvcId() { return svcId; }
    public InfoJob[] getSubJobList() { return subJobList; }
}
