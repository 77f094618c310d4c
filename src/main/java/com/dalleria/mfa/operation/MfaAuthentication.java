/*
 * Runs one MFA authentication as a chain of asynchronous stages started by execute. Request data
 * becomes an MfaOperationData, the base class's preProcess runs, and the registered user is looked
 * up on a worker thread. The OnePass transaction request is then started on the main thread,
 * postProcess runs, and success ends in finish. The loginId field is shared between stages: it is
 * set from the request and replaced when exactly one stored user is found. Any failure lands in
 * handleFailure, which maps it to an MfaError and may report it before failing.
 */
package com.dalleria.mfa.operation;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalleria.mfa.constants.MfaError;
import com.dalleria.mfa.constants.UafAuthenticator;
import com.dalleria.mfa.db.MfaDatabaseHelper;
import com.dalleria.mfa.db.entity.MfaUser;
import com.dalleria.mfa.exception.MfaOperateException;
import com.dalleria.mfa.operation.data.MfaOperationData;
import com.dalleria.mfa.operation.data.MfaRequestData;
import com.dalleria.onepass.client.OnePassRequest;
import com.dalleria.onepass.client.OnePassSettings;
import com.dalleria.onepass.client.constants.OnePassError;
import com.dalleria.onepass.client.exception.OnePassException;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;

public class MfaAuthentication extends MfaOperation {
    MfaAuthentication(Context context, MfaRequestData requestData) {
        super(context, OperationType.AUTHENTICATION, requestData);
    }

    /**
     * Completes at once; it only copies the request into operation data and records loginId, which
     * resolveUser reads later.
     */
    private CompletableFuture<MfaOperationData> buildOperationData(MfaRequestData requestData) {
        this.loginId = requestData.getLoginId();
        final CompletableFuture<MfaOperationData> future = new CompletableFuture<>();

        MfaOperationData data = new MfaOperationData()
                .setUserId(this.loginId)
                .setMfaServerUrl(requestData.getMfaServerUrl())
                .setMfaSiteId(requestData.getMfaSiteId())
                .setMfaSiteName(requestData.getMfaSiteNm())
                .setOnePassServerUrl(requestData.getTopsUrl())
                .setOnePassTransactionId(requestData.getTrId())
                .setPushDeviceToken(pushDeviceToken);

        future.complete(data);
        return future;
    }

    private CompletableFuture<MfaOperationData> lookupUserAsync(MfaOperationData data) {
        final CompletableFuture<MfaOperationData> completableFuture = new CompletableFuture<>();

        // The database read runs on its own thread, off the caller's thread; the returned future
        // completes from there.
        Thread t = new Thread(() -> resolveUser(data, completableFuture));

        t.start();

        return completableFuture;
    }

    private void resolveUser(MfaOperationData data, CompletableFuture<MfaOperationData> completableFuture) {
        // A known login id is looked up directly; an empty one means the user must be found among
        // those stored for this server and site.
        if (!TextUtils.isEmpty(loginId)) {
            MfaDatabaseHelper mfaDatabaseHelper = MfaDatabaseHelper.getInstance();
            MfaUser user = mfaDatabaseHelper.getUser(context, data.getMfaServerUrl(), loginId, data.getMfaSiteId());
            if (user != null) {
                completableFuture.complete(data.setDeviceId(user.deviceId).setUserVerification(user.defaultUserVerification));
            } else {
                completableFuture.completeExceptionally(new MfaOperateException(MfaError.NO_REGISTERED_USER));
            }
        } else {
            MfaDatabaseHelper mfaDatabaseHelper = MfaDatabaseHelper.getInstance();
            String[] userIds = mfaDatabaseHelper.getUserIds(context, data.getMfaServerUrl(), data.getMfaSiteId());
            if (userIds == null || userIds.length < 1) {
                completableFuture.completeExceptionally(new MfaOperateException(MfaError.NO_REGISTERED_USER));
            } else if (userIds.length > 1) {
                // Several candidates: the future stays pending and is handed to
                // AuthenticationUserSelectListener with the site name and ids, so the chain waits
                // for the user's choice.
                this.mfaOperationListener.onUserSelect(data.getMfaSiteName(), userIds, new AuthenticationUserSelectListener(this, data, completableFuture));
            } else {
                // Exactly one stored user: it becomes the login id and its own id replaces the
                // empty one in the data.
                this.loginId = userIds[0];
                MfaUser user = mfaDatabaseHelper.getUser(context, data.getMfaServerUrl(), loginId, data.getMfaSiteId());
                completableFuture.complete(data.setUserId(user.id).setDeviceId(user.deviceId).setUserVerification(user.defaultUserVerification));
            }
        }
    }

    private CompletableFuture<MfaOperationData> dispatchToMainThread(MfaOperationData data) {
        CompletableFuture<MfaOperationData>  completableFuture = new CompletableFuture<>();

        Thread t = new Thread(() -> postOnMainThread(data, completableFuture));

        t.start();

        return completableFuture;
    }

    private void postOnMainThread(MfaOperationData data, CompletableFuture<MfaOperationData> completableFuture) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // OnePass is started from the main thread, as it receives the context cast to an Activity.
        mainHandler.post(() -> startOnePassAuthentication(data, completableFuture));
    }

    private void startOnePassAuthentication(MfaOperationData data, CompletableFuture<MfaOperationData> completableFuture) {
        String[] userVerifications = {};


        // A positive default restricts the request to that one method, e.g. 2 yields methods ["2"]
        // and, if UafAuthenticator.valueOf(2) matches, only its aaid as allowed authenticator;
        // with no match the singleton settings keep whatever was set before.
        if (data.getUserVerification() > 0) {
            userVerifications = new String[]{ String.valueOf(data.getUserVerification()) };

            UafAuthenticator authenticator =
                    UafAuthenticator.valueOf(data.getUserVerification());
            if (authenticator != null) {
                OnePassSettings.getInstance().setAllowedAuthenticators(
                        new String[]{ authenticator.getAaid() }
                );
            }
        } else {
            // Zero or negative means no default, so fingerprint, PIN and pattern are all allowed
            // and an empty method list is sent.
            OnePassSettings.getInstance().setAllowedAuthenticators(
                    new String[]{
                            UafAuthenticator.FINGERPRINT.getAaid(),
                            UafAuthenticator.PIN.getAaid(),
                            UafAuthenticator.PATTERN.getAaid()
                    }
            );
        }

        try {
            // The response listener holds this operation and the future; the chain continues only
            // once that future is completed.
            OnePassRequest request =
                    new OnePassRequest.Builder(OnePassRequest.Method.TRANSACTION_ID)
                            .setServerUrl(data.getOnePassServerUrl())
                            .setTransactionId(data.getOnePassTransactionId())
                            .setUserId(data.getUserId())
                            .setUserVerificationMethods(userVerifications)
                            .setResponseListener(new AuthenticationResponseListener(
                                    this, completableFuture, data
                            ))
                            .build();

            onePassClient.execute((Activity) this.context, request, 193);
        } catch (OnePassException e) {
            // A failure to build or start the request becomes UNKNOWN_ERROR carrying OnePass's own
            // code and message.
            completableFuture.completeExceptionally(
                    new MfaOperateException(
                            MfaError.UNKNOWN_ERROR
                                    .setResultCode(e.getCode())
                                    .setResultMessage(e.getMessage())
                    )
            );
        }
    }

    @Override
    public void execute() {
        // Each compose stage runs asynchronously and only after the previous one completes; the
        // first failure skips the remaining stages straight to handleFailure.
        buildOperationData(requestData)
                .thenComposeAsync(this::preProcess)
                .thenComposeAsync(this::lookupUserAsync)
                .thenComposeAsync(this::dispatchToMainThread)
                .thenComposeAsync(this::postProcess)
                .thenAccept(this::onAuthenticated)
                .exceptionallyComposeAsync(this::handleFailure);
    }

    private void onAuthenticated(final MfaOperationData data) {
        finish();
    }

    private CompletionStage handleFailure(final Throwable e) {
        // A stage's failure comes wrapped in a CompletionException; its cause is the MfaOperateException.
        MfaError error = e.getCause() instanceof MfaOperateException
                ? ((MfaOperateException) e.getCause()).getMfaError() : MfaError.UNKNOWN_ERROR;
        // These two errors fail at once, without reporting anything back.
        if (error == MfaError.FAILED_TO_REPORT_TRANSACTION_STATUS
                || error == MfaError.MFA_SERVER_RESPONSE_ERROR) {
            failWithError(error);
        } else if (error == MfaError.USER_CANCELED
                || error.getResultCode() == OnePassError.OPERATION_CANCELED.getCode()) {
            // Cancellation is reported first; the report's outcome is ignored and the original
            // error is used.
            reportCancellation().thenAccept((result) -> handleResolvedFailure(error, result));
        } else {
            // Other errors are reported with their numeric code as text; handleErrorCode then
            // picks the code to fail with.
            reportError(String.valueOf(error.getResultCode()), error.getResultMessage())
                    .thenAccept((resolution) -> handleErrorCode(error, resolution));
        }
        return null;
    }

    private void handleResolvedFailure(final MfaError error, final MfaError resolution) {
        failWithError(error);
    }

    private void handleErrorCode(final MfaError error, final MfaError resolution) {
        // A NO_ERROR resolution keeps the original error; any other resolution's result code
        // replaces the original code before failing.
        if (resolution == MfaError.NO_ERROR) {
            failWithError(error);
        } else {
            failWithError(error.setResultCode(resolution.getResultCode()));
        }
    }
}
