/*
 * Handles the result of a OnePass registration, authentication or deregistration request made for
 * one authenticator from the settings screen. On success it writes the authenticator's enabled
 * state to the local MFA database. After a registration it may offer to make that authenticator
 * the user's default. After any other operation, if the authenticator was the user's default, it
 * picks a replacement default from the other enabled authenticators. On failure it shows an error
 * dialog, except that a deregistration the server rejects as unregistered is applied locally
 * instead; success paths and the dialog end by calling activity.updateView.
 */
package com.dalleria.oneaccessex.setting.authenticator;

import android.content.DialogInterface;

import com.dalleria.mfa.constants.MfaError;
import com.dalleria.mfa.constants.UafAuthenticator;
import com.dalleria.mfa.db.MfaDatabaseHelper;
import com.dalleria.mfa.db.entity.MfaUser;
import com.dalleria.mfa.db.entity.MfaUserAuthenticator;
import com.dalleria.oneaccessex.R;
import com.dalleria.oneaccessex.dialog.DialogManager;
import com.dalleria.onepass.client.OnePassRequest;
import com.dalleria.onepass.data.OnePassErrorResponse;
import com.dalleria.onepass.data.OnePassResponse;

import java.util.concurrent.ExecutionException;

class AuthenticatorResponseHandler implements OnePassRequest.ResponseListener {
    final AuthenticatorSettingActivity activity;
    final UafAuthenticator authenticator;
    /**
     * Value written to the database as the authenticator's enabled state when the request
     * succeeds.
     */
    final boolean enabled;
    final OnePassRequest.Operation operation;
    /**
     * May be null; only read after a registration, to decide whether to ask about the default
     * authenticator.
     */
    final AuthenticatorSettingModel model;

    AuthenticatorResponseHandler(AuthenticatorSettingActivity activity, UafAuthenticator authenticator, boolean enabled, OnePassRequest.Operation operation, AuthenticatorSettingModel model) {
        this.activity = activity;
        this.authenticator = authenticator;
        this.enabled = enabled;
        this.operation = operation;
        this.model = model;
    }

    @Override
    public void onSuccess(OnePassResponse response) {
        // Read into a local before the dialog lambda uses it, because the local authenticator
        // declared inside the registration branch shadows the field.
        int userVerification = authenticator.getUserVerification();
        try {
            // Runs first for every operation; if it throws, the catch below skips all default
            // handling and goes straight to updateView.
            MfaDatabaseHelper.getInstance().setAuthenticator(activity, activity.mfaServerUrl, activity.userId, activity.mfaSiteId, authenticator.getAaid(), enabled);

            if (operation == OnePassRequest.Operation.REGISTRATION) {
                // The prompt appears only when the model exists and reports more than zero enabled
                // authenticators; otherwise control falls through to updateView.
                if (model != null && model.getEnabledAuthenticatorCount() > 0) {
                    // valueOf may return null, in which case the message is built with an empty
                    // name.
                    UafAuthenticator authenticator = UafAuthenticator.valueOf(userVerification);
                    DialogManager.getInstance().showAlertDialog(activity,
                            activity.getString(R.string.alert_dialog_title_default_authenticator_setting),
                            activity.getString(R.string.alert_dialog_message_default_authenticator_setting, authenticator != null ? activity.getString(authenticator.getNameResId()) : ""),
                            (dialog, which) -> {
                                // The confirm button stores this authenticator as the default;
                                // storage failures are ignored, and the finally block refreshes
                                // the view either way.
                                try {
                                    MfaDatabaseHelper.getInstance().setUserDefaultAuthenticator(activity, activity.mfaServerUrl, activity.userId, activity.mfaSiteId, userVerification);
                                } catch (ExecutionException e) {
                                } catch (InterruptedException e) {
                                } finally {
                                    activity.updateView();
                                }
                            },
                            (dialog, which) -> activity.updateView());
                    // Returning skips the updateView call at the end, because both dialog buttons
                    // refresh the view themselves.
                    return;
                }

            } else {
                // Reached for every operation other than registration; a replacement is chosen
                // only when this authenticator's user verification equals the user's stored
                // default.
                MfaUser user = MfaDatabaseHelper.getInstance().getUser(activity, activity.mfaServerUrl, activity.userId, activity.mfaSiteId);
                if (user != null && userVerification == user.defaultUserVerification) {
                    MfaUserAuthenticator[] authenticators = MfaDatabaseHelper.getInstance().getAuthenticators(activity, activity.mfaServerUrl, activity.userId, activity.mfaSiteId);
                    // Prefer the first enabled authenticator ranked above the removed default, else the first enabled one
                    int selectedUserVerification = 0;
                    for (MfaUserAuthenticator authenticator : authenticators) {
                        // Skips the entry that matches the old default while it is still enabled,
                        // so it cannot be chosen again.
                        if (authenticator.enabled && userVerification == authenticator.userVerification) continue;
                        if (authenticator.enabled) {
                            // Example: default 2 and enabled values 1, 2, 4 in that order give 2
                            // skipped, 1 kept as the fallback, then 4 chosen because it is greater
                            // than 2.
                            if (authenticator.userVerification > user.defaultUserVerification) {
                                selectedUserVerification = authenticator.userVerification;
                                break;
                            } else if (selectedUserVerification == 0) {
                                selectedUserVerification = authenticator.userVerification;
                            }
                        }
                    }

                    // Zero means no other enabled authenticator was found, and the stored default
                    // is left unchanged.
                    if (selectedUserVerification > 0) {
                        try {
                            MfaDatabaseHelper.getInstance().setUserDefaultAuthenticator(activity, activity.mfaServerUrl, activity.userId, activity.mfaSiteId, selectedUserVerification);
                        } catch (ExecutionException e) {
                        } catch (InterruptedException e) {

                        }
                    }
                }
            }
        } catch (ExecutionException e) {
        } catch (InterruptedException e) {
        }

        // Refreshes the screen on every success path that does not return early, including after
        // database errors.
        activity.updateView();
    }

    @Override
    public void onFailure(OnePassErrorResponse response) {
        MfaError error = MfaError.valueOf(response.getErrorCode());

        // The server already has no record of the authenticator or user, so the authenticator is
        // marked disabled locally and the screen refreshes with no dialog.
        if (operation == OnePassRequest.Operation.DEREGISTRATION && (error == MfaError.UNREGISTERED_AUTHENTICATOR || error == MfaError.UNREGISTERED_ONEPASS_USER)) {
            try {
                MfaDatabaseHelper.getInstance().setAuthenticator(activity, activity.mfaServerUrl, activity.userId, activity.mfaSiteId, authenticator.getAaid(), false);
                activity.updateView();
            } catch (ExecutionException e) {
            } catch (InterruptedException e) {
            }
            return;
        }

        // Any operation that is neither registration nor authentication gets the deregistration
        // text; each message includes the server's error code.
        String message = (operation == OnePassRequest.Operation.REGISTRATION) ? activity.getString(R.string.alert_dialog_message_registration_failure, response.getErrorCode()) :
                ((operation == OnePassRequest.Operation.AUTHENTICATION) ? activity.getString(R.string.alert_dialog_message_authentication_failure, response.getErrorCode()) :
                        activity.getString(R.string.alert_dialog_message_deregistration_failure, response.getErrorCode()));
        // Untitled dialog; its button refreshes the view.
        DialogManager.getInstance().showAlertDialog(activity, null, message, (dialog, which) -> activity.updateView());
    }
}
