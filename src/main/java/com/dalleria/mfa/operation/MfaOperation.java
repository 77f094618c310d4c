/*
 * Base of the MFA flows: getInstance picks a subclass from bizReqType, the constructor copies the
 * login id, server URL and site id from the request data, and the setters may override them before
 * execute. Each server call goes on the operation's own Volley queue under one tag and returns a
 * CompletableFuture that subclasses chain, with preProcess first and postProcess after. The chain
 * ends in finish or failWithError, which stop the queue and tell the listener; cancel stops it
 * without a listener call. MfaError constants are shared, so result codes that toMfaError writes
 * into them stay visible to later operations.
 */
package com.dalleria.mfa.operation;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalleria.mfa.api.MfaRequestInitDevice;
import com.dalleria.mfa.api.MfaRequestReportTrStatus;
import com.dalleria.mfa.api.MfaResponse;
import com.dalleria.mfa.constants.MfaError;
import com.dalleria.mfa.constants.MfaProtocol;
import com.dalleria.mfa.exception.MfaException;
import com.dalleria.mfa.exception.MfaIllegalArgumentException;
import com.dalleria.mfa.exception.MfaOperateException;
import com.dalleria.mfa.exception.MfaProtocolException;
import com.dalleria.mfa.operation.data.MfaOperationData;
import com.dalleria.mfa.operation.data.MfaRequestData;
import com.dalleria.onepass.client.OnePassClient;
import com.dalleria.onepass.common.OnePassUtils;

import java9.util.concurrent.CompletableFuture;

/**
 * One MFA operation (registration, authentication or deregistration): the shared state and the
 * steps its subclasses chain, on the MFA server at the request data's mfaServerUrl.
 */
public abstract class MfaOperation implements MfaProtocol {

    public enum OperationType {
        REGISTRATION,
        AUTHENTICATION,
        DEREGISTRATION
    }

    /**
     * Told of the operation's end, and asked to pick a user when several are registered.
     */
    public static abstract class MfaOperationListener {
        /**
         * onFailure gets the MfaError's current result code, which may be a server code written in
         * by toMfaError rather than the enum's fixed one.
         */
        public abstract void onSuccess(OperationType operationType);

        public abstract void onFailure(OperationType operationType, int errorCode);

        /**
         * Empty by default, so only a listener that overrides it hears of a user choice.
         */
        public void onUserSelect(String mfaSiteName, String[] userIdList, MafUserSelectListener mafUserSelectListener) {
        }
    }

    public interface MafUserSelectListener {
        void select(String userId);

        void cancel();
    }

    protected final Context context;
    protected final OperationType operationType;
    protected final MfaRequestData requestData;
    protected final String applicationId;
    protected final String deviceId;
    /**
     * A new queue per operation; once finish, failWithError or cancel stops it, requests added
     * later are not dispatched.
     */
    protected final RequestQueue requestQueue;
    /**
     * A fresh object per instance, so cancelAll(tag) touches only the requests this operation
     * added.
     */
    protected final Object tag = new Object();
    protected final OnePassClient onePassClient = new OnePassClient();
    /**
     * Not final: filled from the request data when there is any, and replaceable through the
     * setters.
     */
    protected String loginId;
    protected String mfaServerUrl;
    protected String mfaSiteId;
    protected String pushDeviceToken;
    protected MfaOperationListener mfaOperationListener;

    MfaOperation(Context context, OperationType operationType, MfaRequestData requestData) {
        this.context = context;
        this.operationType = operationType;
        this.requestData = requestData;
        this.applicationId = context.getPackageName();
        this.deviceId = OnePassUtils.getDeviceId(context);
        this.requestQueue = Volley.newRequestQueue(context);
        // The deregistration path without request data leaves these null until setServerUrl,
        // setUserId and setSiteId run.
        if (requestData != null) {
            this.loginId = requestData.getLoginId();
            this.mfaServerUrl = requestData.getMfaServerUrl();
            this.mfaSiteId = requestData.getMfaSiteId();
        }
    }

    /**
     * Picks the operation from the QR code or push data by its bizReqType.
     */
    public static MfaOperation getInstance(Context context, MfaRequestData requestData) throws MfaException {
        String bizReqType = requestData.getBizReqType();
        // Each constant is compared with equals on the constant side, so a null bizReqType falls
        // through to the exception, giving "unknown bizReqType: null".
        if (MfaRequestData.PARAMETER_BIZ_REQ_TYPE_VALUE_REG.equals(bizReqType)) {
            return new MfaRegistration(context, requestData);
        } else if (MfaRequestData.PARAMETER_BIZ_REQ_TYPE_VALUE_AUTH.equals(bizReqType)) {
            return new MfaAuthentication(context, requestData);
        } else if (MfaRequestData.PARAMETER_BIZ_REQ_TYPE_VALUE_DEREG.equals(bizReqType)) {
            // The deregistration gets no request data; only the URL, login id and site id are
            // carried over, through the setters.
            return new MfaDeregistration(context)
                    .setServerUrl(requestData.getMfaServerUrl())
                    .setUserId(requestData.getLoginId())
                    .setSiteId(requestData.getMfaSiteId());
        }
        throw new MfaProtocolException("unknown bizReqType: " + bizReqType);
    }

    /**
     * Only a deregistration runs without request data; its user is given through the setters.
     */
    public static MfaOperation getInstance(Context context, OperationType operationType) throws MfaException {
        // Registration and authentication need the QR or push data, so they are refused here.
        if (operationType != OperationType.DEREGISTRATION) {
            throw new MfaIllegalArgumentException("request data needed for " + operationType);
        }
        return new MfaDeregistration(context);
    }

    public MfaOperation setPushToken(String pushToken) {
        this.pushDeviceToken = pushToken;
        return this;
    }

    public MfaOperation setMfaOperationListener(MfaOperationListener mfaOperationListener) {
        this.mfaOperationListener = mfaOperationListener;
        return this;
    }

    /**
     * Overrides mfaServerUrl from the request data; reportTransactionStatus reads this field.
     */
    public MfaOperation setServerUrl(String serverUrl) {
        this.mfaServerUrl = serverUrl;
        return this;
    }

    public MfaOperation setUserId(String userId) {
        this.loginId = userId;
        return this;
    }

    public MfaOperation setSiteId(String siteId) {
        this.mfaSiteId = siteId;
        return this;
    }

    public abstract void execute();

    /**
     * Drops the operation's pending server requests; no listener call follows.
     */
    public void cancel() {
        // Cancelling before stopping drops the queued requests, so none of their listeners runs.
        requestQueue.cancelAll(tag);
        requestQueue.stop();
    }

    protected void finish() {
        // The queue is stopped before the listener runs, so the operation sends nothing more.
        requestQueue.stop();
        if (mfaOperationListener != null) {
            mfaOperationListener.onSuccess(operationType);
        }
    }

    protected void failWithError(MfaError mfaError) {
        requestQueue.stop();
        if (mfaOperationListener != null) {
            mfaOperationListener.onFailure(operationType, mfaError.getResultCode());
        }
    }

    /**
     * Tells the MFA server that this device took up the transaction token (init device).
     */
    protected CompletableFuture<MfaOperationData> preProcess(final MfaOperationData operationData) {
        // Completes with the same operationData on a successful reply, so the next step in the
        // chain receives it unchanged.
        final CompletableFuture<MfaOperationData> future = new CompletableFuture<>();
        MfaRequestInitDevice request = new MfaRequestInitDevice.Builder()
                .setUrl(operationData.getMfaServerUrl())
                .setTrToken(requestData.getTrToken())
                .setAppId(applicationId)
                .setDeviceId(deviceId)
                .setResponseListener(response -> {
                    if (response.isSuccessful()) {
                        future.complete(operationData);
                    } else {
                        // A reply with failure status fails the future with
                        // MFA_SERVER_RESPONSE_ERROR carrying the server's code and message; a
                        // transport error uses FAILED_TO_SEND_HTTP_REQUEST and drops the Volley
                        // error's details.
                        future.completeExceptionally(new MfaOperateException(toMfaError(MfaError.MFA_SERVER_RESPONSE_ERROR, response)));
                    }
                })
                .setErrorListener(error -> future.completeExceptionally(new MfaOperateException(MfaError.FAILED_TO_SEND_HTTP_REQUEST)))
                .build();
        // The tag is what lets cancel find this request.
        requestQueue.add(request.setTag(tag));
        return future;
    }

    /**
     * Reports the transaction as successful; a failed report fails the step with
     * FAILED_TO_REPORT_TRANSACTION_STATUS or FAILED_TO_SEND_HTTP_REQUEST.
     */
    protected CompletableFuture<MfaOperationData> postProcess(final MfaOperationData operationData) {
        final CompletableFuture<MfaOperationData> future = new CompletableFuture<>();
        // The report's future only completes normally, with an MfaError, so this callback runs for
        // every finished report and turns anything but NO_ERROR into an exceptional completion.
        reportTransactionStatus(TransactionStatus.SUCCESS, null, null).thenAccept(error -> {
            if (error == MfaError.NO_ERROR) {
                future.complete(operationData);
            } else {
                future.completeExceptionally(new MfaOperateException(error));
            }
        });
        return future;
    }

    /**
     * Reports the transaction as canceled; completes with NO_ERROR, or the error of the report.
     */
    protected CompletableFuture<MfaError> reportCancellation() {
        return reportTransactionStatus(TransactionStatus.CANCEL, null, null);
    }

    /**
     * Reports the transaction as failed with the given code; completes with NO_ERROR, or the
     * error of the report.
     */
    protected CompletableFuture<MfaError> reportError(String errorCode, String errorMessage) {
        return reportTransactionStatus(TransactionStatus.FAIL, errorCode, errorMessage);
    }

    private CompletableFuture<MfaError> reportTransactionStatus(TransactionStatus transactionStatus,
                                                               String errorCode, String errorMessage) {
        // Never completed exceptionally: both a server failure and a transport error become
        // MfaError values, so callers test the value instead of catching.
        final CompletableFuture<MfaError> future = new CompletableFuture<>();
        // Uses the mfaServerUrl field rather than operationData, so a URL given through
        // setServerUrl applies here.
        MfaRequestReportTrStatus request = new MfaRequestReportTrStatus.Builder(mfaServerUrl)
                .setTransactionId(requestData.getTrId())
                .setTransactionStatus(transactionStatus)
                .setDeviceId(deviceId)
                .setUserName(loginId)
                .setErrorCode(errorCode)
                .setErrorMessage(errorMessage)
                .setResponseListener(response -> future.complete(response.isSuccessful()
                        ? MfaError.NO_ERROR : toMfaError(MfaError.FAILED_TO_REPORT_TRANSACTION_STATUS, response)))
                .setErrorListener(error -> future.complete(MfaError.FAILED_TO_SEND_HTTP_REQUEST))
                .build();
        requestQueue.add(request.setTag(tag));
        return future;
    }

    /**
     * The error carrying the server's result code and message; a missing or non-numeric code
     * keeps the error's own.
     */
    private static MfaError toMfaError(MfaError mfaError, MfaResponse response) {
        // Example: a resultCode of "1203" sets 1203, while "E01" throws NumberFormatException and
        // leaves whatever code the shared constant already holds, which may come from an earlier
        // response.
        if (!TextUtils.isEmpty(response.getResultCode())) {
            try {
                mfaError.setResultCode(Integer.parseInt(response.getResultCode()));
            } catch (NumberFormatException ignored) {
            }
        }
        // The message is always replaced with getResultMsg, even when that is null.
        return mfaError.setResultMessage(response.getResultMsg());
    }
}
