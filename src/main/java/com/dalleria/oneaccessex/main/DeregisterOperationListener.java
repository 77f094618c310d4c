/*
 * Shows the user the result of a deregistration started from the account list. Both callbacks post
 * to the UI thread of the adapter's activity before touching dialogs. On success the loading
 * dialog is dismissed and a confirmation is shown, and the account list is reloaded through the
 * adapter once that alert closes. On failure an alert shows the error code.
 */
package com.dalleria.oneaccessex.main;

import android.content.DialogInterface;

import com.dalleria.mfa.operation.MfaOperation;
import com.dalleria.oneaccessex.R;
import com.dalleria.oneaccessex.dialog.DialogManager;

class DeregisterOperationListener extends MfaOperation.MfaOperationListener
{
    /**
     * Supplies the activity used for dialogs and strings, and the list that is reloaded after
     * success.
     */
    final MfaAccountListAdapter adapter;


    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    DeregisterOperationListener(MfaAccountListAdapter adapter)
    {
        this.adapter = adapter;
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    @Override
    public void onSuccess(MfaOperation.OperationType operationType)
    {
        adapter.activity.runOnUiThread(() -> showDeregistrationSuccessDialog());
    }

    private void showDeregistrationSuccessDialog()
    {
        DialogManager.getInstance().dismissLoadingDialog();

        DialogManager.getInstance().showAlertDialog(adapter.activity,
                null,
                adapter.activity.getString(R.string.alert_dialog_message_deregistration_success),
                (dialog1, which) -> onSuccessDialogClosed(dialog1, which));
    }

    private void onSuccessDialogClosed(DialogInterface dialog, int which)
    {
        // The reload runs only after the alert is closed, so the removed account stays listed
        // until the user acknowledges the message.
        adapter.updateAccountItemList();
    }

    @Override
    public void onFailure(MfaOperation.OperationType operationType, final int errorCode)
    {
        adapter.activity.runOnUiThread(() -> showDeregistrationFailureDialog(errorCode));
    }

    private void showDeregistrationFailureDialog(int errorCode)
    {
        DialogManager.getInstance().showAlertDialog(adapter.activity,
                null,
                adapter.activity.getString(R.string.alert_dialog_message_deregistration_failure, errorCode),
                null);
    }
}
