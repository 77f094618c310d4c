/*
 * Base activity for the client's screens: it hides the title bar, sets a system UI visibility flag
 * on supported devices from API 23, turns off the transition animation on pause, and sends the
 * back key through an optional confirmation dialog to the onCancel hook before finishing.
 */
package com.dalleria.onepass.client;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.priretec.fido.client.process.UAFProcessor;
import com.dalleria.onepass.client.dialogs.OnePassAlertDialog;
import com.dalleria.onepass.client.fido.uaf.asm.api.GetRegistrationOut;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.data.OPDataManager;
import com.dalleria.onepass.data.OPPropertyManager;
import com.dalleria.touchen.onepass.sdk.OnePassManager;

public class OPBaseActivity extends Activity {
    private static final String CLASS_NAME = "OPBaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OnePassLogger.d(CLASS_NAME, UAFProcessor.decodeString(""), GetRegistrationOut.decodeXorString(""));

        // Runs inside the base onCreate before any content is set, so subclasses must call
        // super.onCreate before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The flag is applied only from API 23 and only when OnePassManager reports the device as
        // supported.
        if (Build.VERSION.SDK_INT >= 23) {
            OnePassLogger.i(CLASS_NAME, UAFProcessor.decodeString(""), GetRegistrationOut.decodeXorString("") + OnePassManager.isSupportedDeviceFlag());
            if (OnePassManager.isSupportedDeviceFlag()) {
                getWindow().getDecorView().setSystemUiVisibility(8192);
            }
        }
        OnePassLogger.d(CLASS_NAME, UAFProcessor.decodeString(""), GetRegistrationOut.decodeXorString(""));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations removes the transition when this activity is left.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        OnePassLogger.d(CLASS_NAME, UAFProcessor.decodeString(""), GetRegistrationOut.decodeXorString(""));
        // With the back key disabled the press is ignored entirely, since super.onBackPressed is
        // never called.
        if (OPPropertyManager.IsEnableBackKey()) {
            if (OPPropertyManager.IsEnableCancelPopup()) {
                OnePassAlertDialog alertDialog = new OnePassAlertDialog(this);
                // The dialog is marked non-cancelable; No only closes it and keeps the screen
                // running, while Yes cancels and finishes.
                alertDialog
                        .setCancelable(false)
                        .setTitle(OPDataManager.getPopupTitle(this))
                        .setMessage(R.string.onepass_string_user_cancel_confirmation_dialog_message)
                        .setNegativeButton(R.string.onepass_string_client_no, (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(R.string.onepass_string_client_yes, (dialog, which) -> {
                            dialog.dismiss();

                            // onCancel runs before finish, so an overriding subclass reacts while
                            // the activity is still alive.
                            onCancel();
                            finish();
                        });
                alertDialog.show();
            } else {
                OnePassLogger.d(CLASS_NAME, UAFProcessor.decodeString(""), GetRegistrationOut.decodeXorString(""));
                onCancel();
                finish();
                OnePassLogger.d(CLASS_NAME, UAFProcessor.decodeString(""), GetRegistrationOut.decodeXorString(""));
            }
        }
        OnePassLogger.d(CLASS_NAME, UAFProcessor.decodeString(""), GetRegistrationOut.decodeXorString(""));
    }

    /**
     * Empty hook that runs when back leads to leaving the screen; subclasses override it to report
     * cancellation.
     */
    public void onCancel() {
    }
}
