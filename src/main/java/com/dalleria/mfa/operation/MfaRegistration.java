/*
 * Drives device registration as a chain of asynchronous stages that share one MfaOperationData.
 * First the request fields are copied into it and preProcess runs. Next a OnePass transaction-id
 * request is posted to the main thread and waits for its response listener. Site information is
 * then fetched from the MFA server and stored, postProcess runs, and the user record is written to
 * the database before finish is called. Each stage returns a future that a callback or worker
 * thread completes, and thenComposeAsync waits for that future before starting the next stage. An
 * exceptional completion skips the remaining stages and reaches handleError, which reports a
 * cancellation, reports an error or fails directly.
 */
package com.dalleria.mfa.operation;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.dalleria.mfa.api.MfaRequestSiteInfo;
import com.dalleria.mfa.api.MfaResponseSiteInfo;
import com.dalleria.mfa.constants.MfaError;
import com.dalleria.mfa.constants.UafAuthenticator;
import com.dalleria.mfa.db.MfaDatabase;
import com.dalleria.mfa.db.MfaDatabaseHelper;
import com.dalleria.mfa.db.entity.MfaSite;
import com.dalleria.mfa.db.entity.MfaUser;
import com.dalleria.mfa.exception.MfaException;
import com.dalleria.mfa.exception.MfaOperateException;
import com.dalleria.mfa.operation.data.MfaOperationData;
import com.dalleria.mfa.operation.data.MfaRequestData;
import com.dalleria.onepass.client.OnePassRequest;
import com.dalleria.onepass.client.OnePassSettings;
import com.dalleria.onepass.client.constants.OnePassError;
import com.dalleria.onepass.client.exception.OnePassException;

import java.util.concurrent.ExecutionException;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;

public class MfaRegistration extends MfaOperation {

    /**
     * The fields used below but not declared here (context, applicationId, deviceId, loginId,
     * pushDeviceToken, onePassClient, requestQueue, tag) are inherited from MfaOperation.
     */
    MfaRegistration(Context context, MfaRequestData requestData) {
        super(context, OperationType.REGISTRATION, requestData);
    }

    /**
     * Builds the starting data synchronously and wraps it in an already-completed future so it can
     * head the chain in execute. The request's login id is stored in the inherited loginId and
     * also becomes the initial user id. The OnePass fields come from the request's topsUrl, site
     * id, service id and trId.
     */
    private CompletableFuture<MfaOperationData> createOperationData(final MfaRequestData requestData) {
        loginId = requestData.getLoginId();
        CompletableFuture<MfaOperationData> future = new CompletableFuture<>();
        future.complete(
                new MfaOperationData()
                        .setApplicationId(applicationId)
                        .setDeviceId(deviceId)
                        .setUserId(loginId)
                        .setMfaServerUrl(requestData.getMfaServerUrl())
                        .setMfaSiteId(requestData.getMfaSiteId())
                        .setMfaServiceId(requestData.getMfaSvcId())
                        .setOnePassServerUrl(requestData.getTopsUrl())
                        .setOnePassSiteId(requestData.getOnePassSiteId())
                        .setOnePassServiceId(requestData.getOnePassServiceId())
                        .setOnePassTransactionId(requestData.getTrId())
                        .setPushDeviceToken(pushDeviceToken)
        );
        return future;
    }

    /**
     * The new thread only posts work to the main looper, so the OnePass request itself runs on the
     * main thread. The returned future is completed later, either by RegistrationResponseListener
     * or by the catch block in executeOnePassRequest.
     */
    private CompletableFuture<MfaOperationData> runOnBackgroundThread(final MfaOperationData operationData) {
        CompletableFuture<MfaOperationData> future = new CompletableFuture<>();
        new Thread(() -> runOnMainThread(operationData, future)).start();
        return future;
    }

    private void runOnMainThread(final MfaOperationData operationData,
                                 final CompletableFuture<MfaOperationData> future) {
        // A Handler bound to the main looper runs the posted runnable on the UI thread, which is
        // where onePassClient.execute is called.
        new Handler(Looper.getMainLooper()).post(() -> executeOnePassRequest(operationData, future));
    }

    private void executeOnePassRequest(final MfaOperationData operationData,
                                       CompletableFuture<MfaOperationData> future) {
        // Sets the OnePass settings singleton before each request: it allows only the fingerprint,
        // PIN and pattern authenticators and turns logging on.
        OnePassSettings.getInstance()
                .setAllowedAuthenticators(new String[]{
                        UafAuthenticator.FINGERPRINT.getAaid(),
                        UafAuthenticator.PIN.getAaid(),
                        UafAuthenticator.PATTERN.getAaid()
                })
                .setLogEnable(true);
        try {
            // The request carries the server URL, push token and transaction id from the operation
            // data. The listener gets this stage's future and data, so the OnePass response is
            // what completes this stage.
            OnePassRequest request = new OnePassRequest.Builder(OnePassRequest.Method.TRANSACTION_ID)
                    .setServerUrl(operationData.getOnePassServerUrl())
                    .setPushDeviceToken(operationData.getPushDeviceToken())
                    .setTransactionId(operationData.getOnePassTransactionId())
                    .setResponseListener(new RegistrationResponseListener(this, future, operationData))
                    .build();
            // The operation's context must be an Activity for this cast to succeed.
            onePassClient.execute((Activity) context, request, 193);
        } catch (OnePassException exception) {
            // A OnePassException from building or executing the request becomes UNKNOWN_ERROR with
            // the exception's code and message, and handleError later reports that to the server.
            future.completeExceptionally(new MfaOperateException(
                    MfaError.UNKNOWN_ERROR
                            .setResultCode(exception.getCode())
                            .setResultMessage(exception.getMessage())
            ));
        }
    }

    /**
     * Fetching site info is best effort. A build failure, an error response, an unsuccessful
     * response and an empty result all complete the future normally with the same data, so
     * registration goes on without site info.
     */
    private CompletableFuture<MfaOperationData> requestSiteInfo(final MfaOperationData operationData) {
        CompletableFuture<MfaOperationData> future = new CompletableFuture<>();
        try {
            MfaRequestSiteInfo request = new MfaRequestSiteInfo.Builder()
                    .setUrl(operationData.getMfaServerUrl())
                    .setAppPkgName(context.getPackageName())
                    .setResponseListener(response -> handleSiteInfoResponse(operationData, future, response))
                    .setErrorListener(error -> handleSiteInfoError(future, operationData, error))
                    .build();
            // Tagging the request with the operation's tag groups it in the Volley queue, so it
            // can be cancelled by tag.
            requestQueue.add(request.setTag(tag));
        } catch (MfaException exception) {
            // A failure to build the request is not passed on; the stage forwards the data
            // unchanged.
            future.complete(operationData);
        }
        return future;
    }

    private void handleSiteInfoResponse(final MfaOperationData operationData,
                                        final CompletableFuture<MfaOperationData> future,
                                        final MfaResponseSiteInfo response) {
        // Sites are saved only for a successful response with at least one entry. For example, a
        // null or zero-length result array falls through and completes the future at once.
        if (response.isSuccessful()) {
            final MfaResponseSiteInfo.ResultData[] resultData = response.getResultData();
            if (resultData != null && resultData.length > 0) {
                //
                // MFA 서버로 부터 정상적으로 Site 정보를 응답 받는 경우
                //
                new Thread(() -> saveSites(resultData, operationData, future)).start();
                // Returning here leaves completion to saveSites, so the future completes only
                // after the inserts have run.
                return;
            }
        }
        future.complete(operationData);
    }

    private void saveSites(MfaResponseSiteInfo.ResultData[] resultData,
                           final MfaOperationData operationData,
                           final CompletableFuture<MfaOperationData> future) {
        // Each returned site is inserted with the MFA server URL from the operation data, one at a
        // time, on the worker thread started by handleSiteInfoResponse.
        for (MfaResponseSiteInfo.ResultData data : resultData) {
            MfaDatabase.getInstance(context).siteDao().insert(
                    new MfaSite(
                            operationData.getMfaServerUrl(),
                            data.getSiteId(),
                            data.getSiteName(),
                            data.getSiteIcon()
                    )
            );
        }
        future.complete(operationData);
    }

    /**
     * Static because it needs no instance state; the Volley error is ignored and registration
     * continues with the data as it is.
     */
    private static void handleSiteInfoError(final CompletableFuture<MfaOperationData> future,
                                            final MfaOperationData operationData,
                                            final VolleyError error) {
        future.complete(operationData);
    }

    /**
     * setUser can throw ExecutionException or InterruptedException, so it is called on a separate
     * thread, and both exceptions map to FAILED_TO_EXECUTE_SQL.
     */
    private CompletableFuture<MfaOperationData> saveUserAsync(final MfaOperationData operationData) {
        CompletableFuture<MfaOperationData> future = new CompletableFuture<>();
        new Thread(() -> saveUser(operationData, future)).start();
        return future;
    }

    private void saveUser(final MfaOperationData operationData,
                          final CompletableFuture<MfaOperationData> future) {
        try {
            // The stored user combines request fields with the user verification set by
            // RegistrationResponseListener. The user id is whatever the data holds at this point,
            // which starts as the login id.
            MfaDatabaseHelper.getInstance().setUser(
                    context,
                    new MfaUser.Builder()
                            .setServerUrl(operationData.getMfaServerUrl())
                            .setUserId(operationData.getUserId())
                            .setSiteId(operationData.getMfaSiteId())
                            .setDeviceId(operationData.getDeviceId())
                            .setServiceId(operationData.getMfaServiceId())
                            .setOnePassServerUrl(operationData.getOnePassServerUrl())
                            .setOnePassSiteId(operationData.getOnePassSiteId())
                            .setOnePassServiceId(operationData.getOnePassServiceId())
                            .setDefaultUserVerification(operationData.getUserVerification())
                            .build()
            );
            future.complete(operationData);
        } catch (ExecutionException | InterruptedException exception) {
            future.completeExceptionally(
                    new MfaOperateException(MfaError.FAILED_TO_EXECUTE_SQL)
            );
        }
    }

    @Override
    public void execute() {
        // Each thenComposeAsync stage waits for the previous stage's future. A failure in any
        // stage skips the later ones and reaches exceptionallyComposeAsync wrapped in a
        // CompletionException, which is why handleError reads getCause().
        createOperationData(requestData)
                .thenComposeAsync(this::preProcess)
                .thenComposeAsync(this::runOnBackgroundThread)
                .thenComposeAsync(this::requestSiteInfo)
                .thenComposeAsync(this::postProcess)
                .thenComposeAsync(this::saveUserAsync)
                .thenAccept(this::finishRegistration)
                .exceptionallyComposeAsync(this::handleError);
    }

    /**
     * The operation data is not used here; completing the chain only calls the inherited finish.
     */
    private void finishRegistration(final MfaOperationData operationData) {
        finish();
    }

    /**
     * The cause is cast to MfaOperateException. Any other cause type, or a null cause, throws
     * inside the try, and the catch turns it into UNKNOWN_ERROR.
     */
    private CompletionStage handleError(final Throwable throwable) {
        try {
            final MfaError mfaError = (((MfaOperateException) throwable.getCause()).getMfaError());
            // A failed transaction status report and an MFA server response error fail at once,
            // with no further report to the server.
            if (mfaError == MfaError.FAILED_TO_REPORT_TRANSACTION_STATUS
                    || mfaError == MfaError.MFA_SERVER_RESPONSE_ERROR) {
                failWithError(mfaError);
            } else if (mfaError == MfaError.USER_CANCELED
                    || mfaError.getResultCode() == OnePassError.OPERATION_CANCELED.getCode()) {
                // A cancellation is either USER_CANCELED or any error whose result code equals
                // OnePass OPERATION_CANCELED. It is reported as a cancellation, and the original
                // error is then raised whatever the report returns.
                reportCancellation()
                        .thenAccept(error -> finishWithError(mfaError, error));
            } else {
                // Every other error is reported with its result code as a string and its message,
                // then handed to finishWithErrorCode.
                reportError(String.valueOf(mfaError.getResultCode()), mfaError.getResultMessage())
                        .thenAccept(error -> finishWithErrorCode(mfaError, error));
            }
        } catch (final Exception exception) {
            failWithError(MfaError.UNKNOWN_ERROR);
        }
        return null;
    }

    /**
     * The outcome of the cancellation report is ignored; only the original error is raised.
     */
    private void finishWithError(final MfaError mfaError, final MfaError error) {
        failWithError(mfaError);
    }

    private void finishWithErrorCode(final MfaError mfaError, final MfaError error) {
        // NO_ERROR means the report succeeded, so the original error is raised unchanged.
        if (error == MfaError.NO_ERROR) {
            failWithError(mfaError);
        } else {
            // The report itself failed, so its result code is passed on
            failWithError(mfaError.setResultCode(error.getResultCode()));
        }
    }

}
