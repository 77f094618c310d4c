/*
 * Turns the user's choice of account during authentication into a completed future. A selection
 * stores the chosen id as the authentication's loginId. A new thread then looks up the stored user
 * by MFA server URL, login id and MFA site id, copies that user's id, device id and default user
 * verification into the operation data, and completes the future. Cancelling completes the future
 * exceptionally with USER_CANCELED.
 */
package com.dalleria.mfa.operation;

import com.dalleria.mfa.constants.MfaError;
import com.dalleria.mfa.db.MfaDatabaseHelper;
import com.dalleria.mfa.db.entity.MfaUser;
import com.dalleria.mfa.exception.MfaOperateException;
import com.dalleria.mfa.operation.data.MfaOperationData;

import java9.util.concurrent.CompletableFuture;

class AuthenticationUserSelectListener implements MfaOperation.MafUserSelectListener {

    final MfaAuthentication authentication;

    final MfaOperationData data;

    final CompletableFuture<MfaOperationData> future;

    AuthenticationUserSelectListener(final MfaAuthentication authentication,
                                     final MfaOperationData data,
                                     final CompletableFuture<MfaOperationData> future) {
        this.authentication = authentication;
        this.data = data;
        this.future = future;
    }

    @Override
    public void select(String userId) {
        authentication.loginId = userId;
        MfaOperationData data = this.data;
        CompletableFuture<MfaOperationData> future = this.future;
        // The database lookup runs on its own thread instead of the thread that delivers the
        // selection.
        new Thread(() -> loadUser(data, future)).start();
    }

    private void loadUser(final MfaOperationData data,
                          final CompletableFuture<MfaOperationData> future) {
        MfaUser user = MfaDatabaseHelper.getInstance().getUser(authentication.context,
                data.getMfaServerUrl(), authentication.loginId, data.getMfaSiteId());
        // The same data instance is updated and then used to complete the future, so later stages
        // read these values from it.
        data.setUserId(user.id)
                .setDeviceId(user.deviceId)
                .setUserVerification(user.defaultUserVerification);
        future.complete(data);
    }

    @Override
    public void cancel() {
        future.completeExceptionally(new MfaOperateException(MfaError.USER_CANCELED));
    }

}
