/*
 * Turns the reply to a OnePass command into calls on the shared OnePassProcessor. Each reply
 * arrives as a Message whose Bundle carries COMMAND_ID, DATA and a RESULT flag. When RESULT is
 * false, the ERRORCODE and ERRORMSG extras go straight to notifyResult. Otherwise the command ID
 * picks the handling. Check replies are parsed into processor.resultParser, and the user, site and
 * service IDs are stored in OPDataManager. Simple authentication either finishes or reports its
 * code, service requests go to handleServiceRequest, and a local auth failure reports the code of
 * processor.lastResult. The handler also writes processor.logManager when log collection is on.
 */
package com.dalleria.onepass.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dalleria.onepass.client.constants.OnePassError;
import com.dalleria.onepass.client.exception.OnePassException;
import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;
import com.dalleria.onepass.common.OnePassResultParser;
import com.dalleria.onepass.common.logger.OPLoggerManager;
import com.dalleria.onepass.common.logger.OnePassLog;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.context.CustomCmdsContext;
import com.dalleria.onepass.data.OPDataManager;
import com.dalleria.onepass.data.OPPropertyManager;
import com.dalleria.onepass.structs.InfoJob;
import com.dalleria.onepass.structs.ResultSimpleAuth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the processor strongly, unlike the weak reference in ActivityFinishHandler. Outcomes go
 * back through processor.notifyResult or finishWithResult.
 */
class OnePassResultHandler2 extends Handler {

    private final OnePassProcessor processor;

    OnePassResultHandler2(OnePassProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void handleMessage(Message msg) {

        super.handleMessage(msg);

        String cmd;
        String errMsg="";
        int errCode;

        OnePassLog.d(CustomCmdsContext.decode(""));
        Bundle data =  msg.getData();
        // getString with a default also replaces a value stored as null, so cmd is never null and
        // the String switch cannot throw. An unknown or empty command matches no case and, when
        // RESULT is true, produces no callback.
        cmd = data.getString("COMMAND_ID", "");
        String result = msg.getData().getString("DATA", "");
        // A missing RESULT flag reads as false, which sends the message to the error branch at the
        // bottom.
        boolean hasResult = msg.getData().getBoolean("RESULT");
        OnePassLogger.i("OnePassProcessor", OPRegister.decodeLiteral(""), CustomCmdsContext.decode("") + cmd);
        OnePassLogger.i("OnePassProcessor", OPRegister.decodeLiteral(""), CustomCmdsContext.decode("") + hasResult);

        if (hasResult) {

            switch (cmd) {
                case "bizReqCheck":

                    OnePassLogger.i("OnePassProcessor", OPRegister.decodeLiteral(""), CustomCmdsContext.decode("") + result);
                    try {
                        // Both resultCode and resultMsg are required. A reply that lacks either
                        // throws JSONException and is reported as DATA_PARSING_ERROR.
                        JSONObject jsonObject = new JSONObject(result);
                        String resultCode = jsonObject.getString("resultCode");
                        errMsg = jsonObject.getString("resultMsg");

                        OnePassLogger.i("OnePassProcessor", OPRegister.decodeLiteral(""), CustomCmdsContext.decode("") + resultCode);
                        OnePassLog.d(OPRegister.decodeLiteral("") + resultCode);

                        //////resultCode 예외 처리
                        if ("".equals(resultCode)) {
                            // Only the resultCode that matches the literal above reaches this
                            // branch. The whole reply is parsed again by OnePassResultParser,
                            // whose OnePassException is caught further down.
                            processor.resultParser = OnePassResultParser.parse(result, processor.contextRef.get());
                            // The parsed IDs are stored globally before any callback runs, so
                            // callbacks can already read them.
                            OPDataManager.setUserID(processor.resultParser.getUserID());
                            OPDataManager.setSiteId(processor.resultParser.getSiteId());
                            OPDataManager.setSvcId(processor.resultParser.getSvcId());

                            // Sets up log collection. Send info is filled in only when the logger
                            // has no send mode yet, so an existing setting is kept.
                            if (OPLoggerManager.GetIsCollectLog()) {
                                OnePassLogger.i("OnePassProcessor", CustomCmdsContext.decode(""), OPRegister.decodeLiteral("") + result);
                                processor.logManager = OPLoggerManager.getInstance();
                                processor.logManager.setDeviceId(OPDataManager.getDeviceID(processor.contextRef.get()));

                                String sentInfo = processor.logManager.getSendMode();
                                if (sentInfo.equals("")) {
                                    processor.logManager.setSendInfo(OPPropertyManager.getServiceDomain(), OPDataManager.getCallingPackageName());
                                }
                            }

                            // Takes the transaction of the first sub-job named Auth. The loop
                            // stops there, so any later Auth entries are ignored.
                            InfoJob[] infoJobList = processor.resultParser.getSubJobList();
                            String transaction = null;
                            for (InfoJob job : infoJobList) {
                                if ("Auth".equals(job.getJob())) {
                                    transaction = job.getTransaction();
                                    break;
                                }
                            }

                            // With no Auth transaction, or with no callback registered, the flow
                            // ends through finishWithResult(null) and nothing is notified.
                            if (!TextUtils.isEmpty(transaction)) {
                                if (processor.callback != null) {
                                    Bundle bundle = new Bundle();
                                    try {
                                        bundle.putString("", OPDataManager.getTransactionID());
                                        // The transaction is decoded from Base64URL into raw
                                        // bytes. If any step in this try fails, DATA_PARSING_ERROR
                                        // is reported with the same bundle, which may be partly
                                        // filled.
                                        bundle.putByteArray("transactionContent",Base64URLHelper.decode(transaction));
                                        // 1200 is the code passed on this path, together with the
                                        // NO_ERROR message resolved from the context.
                                        processor.notifyResult(1200, OnePassError.NO_ERROR.getMessage(processor.contextRef.get()), bundle);
                                    } catch (Exception e) {
                                        OnePassLog.d(e.getMessage());
                                        processor.notifyResult(OnePassError.DATA_PARSING_ERROR.getCode(), e.getMessage(), bundle);
                                    }
                                } else {
                                    processor.finishWithResult(null);
                                }
                            } else {
                                processor.finishWithResult(null);
                            }
                        } else {
                            // Any other resultCode is read as a number, so "4001" becomes errCode
                            // 4001 and is reported with resultMsg.
                            errCode = Integer.parseInt(resultCode);

                            // When resultData is present, parseResultData turns it into a Bundle
                            // so the error callback still carries details. Without it, the bundle
                            // is null.
                            if (jsonObject.has("resultData")) {
                                String resData = jsonObject.getString("resultData");
                                Bundle bundle = OnePassProcessor.parseResultData(processor, resData);

                                processor.notifyResult(errCode, errMsg, bundle);
                            } else {
                                processor.notifyResult(errCode, errMsg, null);
                            }
                        }
                    } catch (OnePassException ope) {
                        // A parser exception keeps its own code and message when reported.
                        OnePassLog.d(CustomCmdsContext.decode("") + ope.getCode());
                        OnePassLog.e(OPRegister.decodeLiteral("") + ope.getMessage() + CustomCmdsContext.decode(""));
                        processor.notifyResult(ope.getCode(), ope.getMessage(), null);
                    } catch (JSONException e) {
                        OnePassLogger.e("OnePassProcessor", OPRegister.decodeLiteral(""), CustomCmdsContext.decode("") + e.getMessage());
                        // JSON errors are reported as DATA_PARSING_ERROR, with the message
                        // resolved from the processor's context.
                        errCode = OnePassError.DATA_PARSING_ERROR.getCode();
                        errMsg = OnePassError.DATA_PARSING_ERROR.getMessage(processor.contextRef.get());
                        processor.notifyResult(errCode, errMsg, null);
                    }

                    break;
                case "bizReqCheckGetPlain":
                case "bizReqCheckGetTC":
                    OnePassLogger.i("OnePassProcessor", OPRegister.decodeLiteral(""), CustomCmdsContext.decode("") + result);
                    try {
                        // Both commands parse the reply and store it in processor.resultParser. A
                        // parse failure is reported and returns at once, which skips the log setup
                        // below.
                        processor.resultParser = OnePassResultParser.parse(result, processor.contextRef.get());
                    } catch (OnePassException e) {
                        OnePassLog.d(OPRegister.decodeLiteral("") + e.getCode());
                        OnePassLog.e(CustomCmdsContext.decode("") + e.getMessage() + OPRegister.decodeLiteral(""));
                        processor.notifyResult(e.getCode(), e.getMessage(), null);
                        // Returning here also skips the closing log line at the end of
                        // handleMessage.
                        return;
                    }

                    // Same log setup as in the bizReqCheck branch, run only after a successful
                    // parse.
                    if (OPLoggerManager.GetIsCollectLog()) {
                        OnePassLogger.i("OnePassProcessor", CustomCmdsContext.decode(""), OPRegister.decodeLiteral("") + result);
                        processor.logManager = OPLoggerManager.getInstance();
                        processor.logManager.setDeviceId(OPDataManager.getDeviceID(processor.contextRef.get()));

                        String sentInfo = processor.logManager.getSendMode();
                        if (sentInfo.equals("")) {
                            processor.logManager.setSendInfo(OPPropertyManager.getServiceDomain(), OPDataManager.getCallingPackageName());
                        }
                    }

                    // Only the TC variant goes on to startTransaction. The Plain variant stops
                    // here with no callback and leaves the parsed result stored.
                    if ("bizReqCheckGetTC".equalsIgnoreCase(cmd)) {
                        processor.startTransaction();
                    }
                    break;
                case "simpleAuth":
                    try {
                        // A reply that cannot be parsed as a simple-auth result surfaces as
                        // OnePassException and is reported with its code.
                        ResultSimpleAuth mResultSimple = OnePassResultParser.parseSimpleAuth(result);
                        String rCode = mResultSimple.getResultCode();
                        // The code that matches the literal ends the flow through
                        // finishWithResult(null). Any other code clears the stored parser before
                        // it is reported.
                        if (("").equals(rCode)) {
                            processor.finishWithResult(null);
                        } else {
                            // Calls Init on the parser kept from an earlier check reply, then
                            // drops the reference so its state does not outlive the failure.
                            processor.resultParser.Init();
                            processor.resultParser = null;

                            try{
                                // A code that is not numeric is reported as UNDEFINED_ERROR,
                                // carrying the NumberFormatException message.
                                errCode = Integer.parseInt(mResultSimple.getResultCode());
                                processor.notifyResult(errCode, mResultSimple.getResultMsg(), null);
                            }catch (NumberFormatException ne){
                                OnePassLog.d(ne.getMessage());
                                processor.notifyResult(OnePassError.UNDEFINED_ERROR.getCode(), ne.getMessage(), null);
                            }
                        }
                    } catch (OnePassException e) {
                        OnePassLog.d(CustomCmdsContext.decode("") + e.getCode());
                        OnePassLogger.e("OnePassProcessor", OPRegister.decodeLiteral(""), CustomCmdsContext.decode("") + e.getMessage());
                        processor.notifyResult(e.getCode(), e.getMessage(), null);
                    }
                    break;
                case "requestServiceRegist":
                case "requestServiceAuth":
                case "requestServiceRelease":
                    // The three service commands share one path, and the raw DATA string is passed
                    // through unchanged.
                    processor.handleServiceRequest(result);
                    break;
                case "reportLocalAuthFail": {
                    OnePassLogger.i("OnePassProcessor", OPRegister.decodeLiteral(""), CustomCmdsContext.decode(""));

                    // Starts as an empty bundle, so the callback still gets a non-null bundle if
                    // parsing fails before parseResultData returns.
                    Bundle bundle = new Bundle();
                    try {
                        JSONObject jo = new JSONObject(result);
                        String resData = jo.getString("resultData");

                        // 실패 콜백이어도 결과를 파싱해서 resultData에 담을 데이터를 생성
                        bundle = OnePassProcessor.parseResultData(processor, resData);

                        // 인증결과
                        errCode = processor.lastResult.getResultCode();
                    } catch (Exception e) {
                        // Every exception here, including a NullPointerException from an unset
                        // lastResult, is reported as DATA_PARSING_ERROR with the exception's
                        // message.
                        OnePassLogger.e("OnePassProcessor", OPRegister.decodeLiteral(""), CustomCmdsContext.decode("") + e.getMessage());
                        errCode = OnePassError.DATA_PARSING_ERROR.getCode();
                        errMsg = e.getMessage();
                    }

                    OnePassLog.d(OPRegister.decodeLiteral("") + errCode);
                    OnePassLog.d(CustomCmdsContext.decode("") + errMsg);
                    // On success errMsg stays empty, because this case never reads resultMsg. Only
                    // the code comes from the last result.
                    processor.notifyResult(errCode, errMsg, bundle);
                }
                break;
            }
        } else {
            // A missing ERRORCODE reads as 0 and a missing ERRORMSG as null, and both are
            // forwarded as they are.
            errCode = msg.getData().getInt("ERRORCODE");
            String errorMsg = msg.getData().getString("ERRORMSG");
            OnePassLog.d(OPRegister.decodeLiteral("") + errCode);
            OnePassLog.d(CustomCmdsContext.decode("") + errorMsg);
            processor.notifyResult(errCode, errorMsg, null);
        }

        // Runs after every path except the early return in the check-preview case.
        OnePassLogger.d("OnePassProcessor", OPRegister.decodeLiteral(""), CustomCmdsContext.decode(""));
    }
}
