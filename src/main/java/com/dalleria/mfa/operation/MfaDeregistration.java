/*
 * Removes the registered user for the operation's server URL, login id and site id, first on the
 * MFA server and then in the local database. execute chains a database lookup on a worker thread,
 * a Volley delete request, and a local delete on another worker thread, ending in finish. Because
 * the server call comes before the local delete, a server failure leaves the local user in place.
 * Every failure is unwrapped to an MfaError and passed to failWithError.
 */
package com.dalleria.mfa.operation;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.dalleria.mfa.api.MfaRequestDeleteUser;
import com.dalleria.mfa.api.MfaResponseDeleteUser;
import com.dalleria.mfa.constants.MfaError;
import com.dalleria.mfa.db.MfaDatabaseHelper;
import com.dalleria.mfa.db.entity.MfaUser;
import com.dalleria.mfa.exception.MfaOperateException;
import com.dalleria.mfa.operation.data.MfaOperationData;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;

public final class MfaDeregistration extends MfaOperation {
    public MfaDeregistration(Context context) {
        super(context, OperationType.DEREGISTRATION, null);
    }

    private CompletableFuture<MfaOperationData> loadUserAsync() {
        final CompletableFuture<MfaOperationData> completableFuture = new CompletableFuture<>();
        Thread t = new Thread(() -> loadRegisteredUser(completableFuture));

        t.start();

        return completableFuture;
    }

    private void loadRegisteredUser(CompletableFuture<MfaOperationData> completableFuture) {
        MfaDatabaseHelper mfaDatabaseHelper = MfaDatabaseHelper.getInstance();

        // Reads the base operation's mfaServerUrl, loginId and mfaSiteId; if they match no row the
        // chain fails with NO_REGISTERED_USER.
        MfaUser user = mfaDatabaseHelper.getUser(context, mfaServerUrl, loginId, mfaSiteId);

        if (user == null) {
            completableFuture.completeExceptionally(new MfaOperateException(MfaError.NO_REGISTERED_USER));
        } else {
            completableFuture.complete(new MfaOperationData()
                    .setMfaServerUrl(user.serverUrl)
                    .setApplicationId(applicationId)
                    .setUserId(user.id)
                    .setDeviceId(user.deviceId)
                    .setMfaSiteId(user.siteId));
        }
    }

    private CompletableFuture<MfaOperationData> requestUserDeletion(MfaOperationData data) {
        final CompletableFuture<MfaOperationData> future = new CompletableFuture<>();

        MfaRequestDeleteUser request = new MfaRequestDeleteUser.Builder()
                .setUrl(data.getMfaServerUrl())
                .setAppId(data.getApplicationId())
                .setUsername(data.getUserId())
                .setSiteId(data.getMfaSiteId())
                .setDeviceId(data.getDeviceId())
                .setResponseListener(response ->
                        handleDeleteResponse(future, data, response))
                .setErrorListener(error ->
                        handleDeleteError(future, error))
                .build();

        // The tag marks the request in the shared queue, so it can be cancelled together with the
        // operation's other requests by that tag.
        requestQueue.add(request.setTag(tag));

        return future;
    }

    private static void handleDeleteResponse(CompletableFuture<MfaOperationData> future, MfaOperationData data, MfaResponseDeleteUser response) {
        if (response.isSuccessful()) {
            future.complete(data);
        } else {
            // -1 stands for a missing or non-numeric code and goes to MfaError.valueOf like any
            // other.
            int resultCode = -1;
            try {
                if (!TextUtils.isEmpty(response.getResultCode())) {
                    resultCode = Integer.parseInt(response.getResultCode());
                }
            } catch (NumberFormatException ignored) {
            }
            MfaError error = MfaError.valueOf(resultCode);
            // A server reporting that the user or its authenticator is not registered counts as
            // success, so the local row is still deleted.
            if (error == MfaError.UNREGISTERED_MFA_USER
                    || error == MfaError.NO_REGISTERED_AUTHENTICATOR) {
                future.complete(data);
            } else {
                future.completeExceptionally(new MfaOperateException(error));
            }
        }
    }

    private static void handleDeleteError(CompletableFuture<MfaOperationData> future, VolleyError error) {
        // Any transport failure maps to the same error; the Volley details are dropped.
        future.completeExceptionally(new MfaOperateException(MfaError.FAILED_TO_SEND_HTTP_REQUEST));
    }

    private CompletableFuture<MfaOperationData> deleteUserAsync(MfaOperationData data) {
        final CompletableFuture<MfaOperationData> future = new CompletableFuture<>();
        Thread t = new Thread(() ->deleteLocalUser(data, future));
        t.start();

        return future;
    }

    private void deleteLocalUser(MfaOperationData data, CompletableFuture<MfaOperationData> future) {
        // Any exception from the database delete becomes FAILED_TO_EXECUTE_SQL, and its details
        // are dropped.
        try {
            MfaDatabaseHelper mfaDatabaseHelper = MfaDatabaseHelper.getInstance();
            mfaDatabaseHelper.deleteUser(context, data.getMfaServerUrl(), data.getUserId(), data.getMfaSiteId());
            future.complete(data);
        } catch (Exception e) {
            future.completeExceptionally(new MfaOperateException(MfaError.FAILED_TO_EXECUTE_SQL));
        }
    }

    @Override
    public void execute() {
        // Stages run in order, each starting only after the previous future completes; the first
        // failure skips to handleError.
        loadUserAsync()
               .thenComposeAsync(this::requestUserDeletion)
                .thenComposeAsync(this::deleteUserAsync)
                .thenAccept(this::onDeleteComplete)
                .exceptionallyComposeAsync(this::handleError);
    }

    private void onDeleteComplete(MfaOperationData data) {
        finish();
    }

    private CompletionStage handleError(Throwable e) {
        // Stage failures arrive wrapped in a CompletionException, so the cause is inspected;
        // anything other than MfaOperateException becomes UNKNOWN_ERROR.
        MfaError error = e.getCause() instanceof MfaOperateException
                ? ((MfaOperateException) e.getCause()).getMfaError() : MfaError.UNKNOWN_ERROR;
        failWithError(error);
        return null;
    }
}
