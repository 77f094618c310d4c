/*
 * Drives one OnePass request through the server and the FIDO operations. process resets the
 * per-request state and either sends a service request whose reply yields a transaction ID, or
 * uses the request's own ID; both paths then send a job check through OnePassResultHandler2.
 * nextProcess runs the job list one entry at a time, each job reporting to jobHandler, which stops
 * on failure or starts the next job. notifyResult posts the outcome to the response handler.
 */
package com.dalleria.onepass.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dalleria.onepass.client.constants.OnePassError;
import com.dalleria.onepass.client.exception.OnePassException;
import com.dalleria.onepass.common.OnePassResultParser;
import com.dalleria.onepass.common.logger.OPLoggerManager;
import com.dalleria.onepass.common.logger.OnePassLog;
import com.dalleria.onepass.context.JobListContext;
import com.dalleria.onepass.data.OPDataManager;
import com.dalleria.onepass.data.OPPropertyManager;
import com.dalleria.onepass.raonhttps.RaonHttpRequest;
import com.dalleria.onepass.structs.InfoJob;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * OnePassClient 요청 처리기: 서비스 요청, 작업 확인(bizReqCheck) 후 등록/인증/해지 작업을 차례로 실행하고
 * 결과를 응답 handler (OnePassResultHandler) 로 전달한다.
 */
public class OnePassProcessor {

    /**
     * One processor is shared by the whole process, so request, handlers and job position are
     * overwritten by each new execute.
     */
    private static OnePassProcessor instance;

    WeakReference<Context> contextRef;
    OnePassResultParser resultParser;
    OnePassResultParser lastResult;
    OPLoggerManager logManager;
    OnePassRequest.TransactionConfirmationListener callback;

    private OnePassRequest request;
    private Handler responseHandler;
    private Handler handlerBackground;
    private int jobIndex;
    private Bundle jobResult;

    /** 등록/인증/해지 작업의 결과 (JOBTYPE, RESULT, MESSAGE, sessionKey, JsonWebToken) */
    private final Handler jobHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // Any code other than 1200 ends the whole request with that job's code and message,
            // and later jobs are not run.
            int result = data.getInt("RESULT");
            if (result != 1200) {
                notifyResult(result, data.getString("MESSAGE"), data);
                return;
            }
            jobResult = data;
            nextProcess();
        }
    };

    private OnePassProcessor() {
    }

    /**
     * The context is kept weakly and replaced on every call that passes one; a null context keeps
     * the previous reference.
     */
    public static synchronized OnePassProcessor getInstance(Context context) {
        if (instance == null) {
            instance = new OnePassProcessor();
        }
        if (context != null) {
            instance.contextRef = new WeakReference<>(context);
        }
        return instance;
    }

    public void setRequest(OnePassRequest request) {
        this.request = request;
        this.callback = request != null ? request.getTransactionConfirmationListener() : null;
    }

    public void setResponseHandler(Handler handler) { this.responseHandler = handler; }

    public Handler getResponseHandler() { return responseHandler; }

    public void setHandlerBackground(Handler handler) { this.handlerBackground = handler; }

    /**
     * 요청을 시작한다. Method.DEFAULT 는 서비스 요청으로 거래 ID 를 받은 뒤, 그 외는 주어진 거래 ID 로 작업을 확인한다.
     */
    public void process(Intent intent) {
        if (request == null) {
            notifyResult(OnePassError.ILLEGAL_ARGUMENT_ERROR.getCode(),
                    OnePassError.ILLEGAL_ARGUMENT_ERROR.getMessage(contextRef.get()), null);
            return;
        }
        OPPropertyManager.setServerUrl(request.getServerUrl());
        OPDataManager.setUserID(request.getUserId());
        if (!TextUtils.isEmpty(request.getPushDeviceToken())) {
            OPDataManager.SetPushID(request.getPushDeviceToken());
        }
        // Clearing the job list, position and last job result keeps a previous request's jobs from
        // running or leaking into this one.
        resultParser = null;
        jobIndex = 0;
        jobResult = null;

        // A switch-map value of 1 for the request's method selects the service request; every
        // other value stores the request's transaction ID and goes straight to the job check.
        if (RequestMethodSwitchMap.SWITCHES[request.getMethod().ordinal()] == 1) {
            requestService();
        } else {
            OPDataManager.setTransactionID(request.getTransactionId());
            requestJobCheck("bizReqCheck");
        }
    }

    /** 서비스 요청 (등록, 인증, 해지): 응답의 거래 ID 로 작업을 확인한다. */
    private void requestService() {
        String command;
        switch (request.getOperation()) {
            case REGISTRATION: command = "requestServiceRegist"; break;
            case AUTHENTICATION: command = "requestServiceAuth"; break;
            // Any operation other than registration and authentication, such as DEREGISTRATION, is
            // sent as a release request.
            default: command = "requestServiceRelease"; break;
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("command", command);
            jo.put("bizReqType", "app");
            jo.put("siteId", request.getSiteId());
            jo.put("svcId", request.getServiceId());
            jo.put("loginId", request.getUserId());
            jo.put("deviceId", OPDataManager.getDeviceID(contextRef.get()));
        } catch (JSONException e) {
            notifyResult(OnePassError.DATA_PARSING_ERROR.getCode(), e.getMessage(), null);
            return;
        }
        // The reply arrives asynchronously through OnePassResultHandler2, which is constructed
        // with this processor.
        RaonHttpRequest.executeRequestAsync(OPPropertyManager.getBizRequestUrl(), command, jo.toString(),
                new OnePassResultHandler2(this));
    }

    void handleServiceRequest(String result) {
        try {
            JSONObject jo = new JSONObject(result);
            // Only "000" counts as success; any other code is parsed as the result code, e.g.
            // "101" ends the request with 101 and the server's resultMsg. A missing code gives an
            // empty string, which fails parseInt and is reported as a parsing error.
            String code = jo.optString("resultCode");
            if (!"000".equals(code)) {
                notifyResult(Integer.parseInt(code), jo.optString("resultMsg"), null);
                return;
            }
            JSONObject data = jo.getJSONObject("resultData");
            // The trId stored here is the one requestJobCheck reads back from OPDataManager.
            OPDataManager.setTransactionID(data.getString("trId"));
        } catch (JSONException | NumberFormatException e) {
            notifyResult(OnePassError.DATA_PARSING_ERROR.getCode(),
                    OnePassError.DATA_PARSING_ERROR.getMessage(contextRef.get()), null);
            return;
        }
        requestJobCheck("bizReqCheck");
    }

    private void requestJobCheck(String command) {
        Context context = contextRef.get();
        JobListContext jobList = new JobListContext();
        jobList.setTrId(OPDataManager.getTransactionID());
        jobList.setUserId(request.getUserId());
        jobList.setDeviceMac(OPDataManager.getDeviceID(context));
        jobList.setPackageNm(context.getPackageName());
        RaonHttpRequest.executeRequestAsync(OPPropertyManager.getDeviceBizRequestUrl(), command, jobList.toJSON(),
                new OnePassResultHandler2(this));
    }

    /** 작업 확인이 끝나면 작업을 시작한다. */
    void finishWithResult(Bundle bundle) {
        nextProcess();
    }

    /** 거래 확인(bizReqCheckGetTC) 후 작업을 시작한다. */
    void startTransaction() {
        nextProcess();
    }

    /**
     * 다음 작업을 실행한다. 작업이 모두 끝나면 마지막 결과를 성공으로 전달한다.
     */
    public void nextProcess() {
        Context context = contextRef.get();
        // A null job list or an index past its end both finish with success. Example: with jobs
        // [Reg, Auth], calls run index 0 and then index 1, and the third call sees 2 >= 2 and
        // notifies 1200 with the Auth job's bundle.
        if (resultParser == null || jobIndex >= resultParser.getSubJobList().length) {
            notifyResult(1200, OnePassError.NO_ERROR.getMessage(context), jobResult);
            return;
        }
        // The index is advanced before the job starts, so the job's callback through jobHandler
        // resumes at the following entry.
        InfoJob job = resultParser.getSubJobList()[jobIndex++];
        String trId = OPDataManager.getTransactionID();
        String deviceId = OPDataManager.getDeviceID(context);
        if ("Reg".equals(job.getJob())) {
            new OPRegister(context, trId, deviceId, jobHandler).executeRegist(job);
        } else if ("Auth".equals(job.getJob())) {
            new OPAuthentication(context, trId, request.getUserId(), deviceId, jobHandler).executeAuth(job);
        } else if ("Dereg".equals(job.getJob())) {
            new OPDeregister(context, trId, deviceId, jobHandler).executeDereg(job);
        } else {
            // Job names other than Reg, Auth and Dereg are skipped by recursing to the next entry.
            nextProcess();
        }
    }

    /**
     * 결과를 응답 handler 로 전달하고 진행상태 화면을 닫는다.
     */
    void notifyResult(int resultCode, String resultMsg, Bundle data) {
        OnePassLog.d("notifyResult " + resultCode);
        Bundle bundle = new Bundle();
        if (data != null) {
            // The job data is copied first, so the resultCode and resultMsg put below override any
            // keys of the same name; a JsonWebToken entry is also exposed as jsonWebToken.
            bundle.putAll(data);
            if (data.containsKey("JsonWebToken")) {
                bundle.putString("jsonWebToken", data.getString("JsonWebToken"));
            }
        }
        bundle.putInt("resultCode", resultCode);
        bundle.putString("resultMsg", resultMsg);

        if (handlerBackground != null) {
            // The background handler is signalled once and then dropped, so a second notifyResult
            // does not signal it again.
            handlerBackground.sendEmptyMessage(0);
            handlerBackground = null;
        }
        if (responseHandler != null) {
            Message msg = responseHandler.obtainMessage();
            msg.setData(bundle);
            responseHandler.sendMessage(msg);
        }
    }

    /**
     * 서버 resultData 를 결과 Bundle 로 옮기고 lastResult 에 보관한다.
     */
    static Bundle parseResultData(OnePassProcessor processor, String resData) throws JSONException, OnePassException {
        JSONObject jo = new JSONObject(resData);
        Bundle bundle = new Bundle();
        java.util.Iterator<String> keys = jo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Every top-level value is stored as a string through optString, so nested objects or
            // arrays arrive as their JSON text and numbers in decimal form.
            bundle.putString(key, jo.optString(key));
        }
        // The same text is parsed again into lastResult; if that throws, the filled bundle is
        // never returned.
        processor.lastResult = OnePassResultParser.parse(resData, processor.contextRef.get());
        return bundle;
    }
}
