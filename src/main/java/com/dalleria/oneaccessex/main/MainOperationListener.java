/*
 * Turns the callbacks of an MfaOperation started from the main screen into dialogs. Each callback
 * posts its work to the activity's UI thread before touching dialogs. Success and failure pick a
 * title and message by operation type, and a success alert, once closed, reloads the activity's
 * account list. When the operation offers several user IDs, a selection dialog is shown and the
 * choice or a cancellation goes back through the listener it supplied.
 */
package com.dalleria.oneaccessex.main;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dalleria.mfa.operation.MfaOperation;
import com.dalleria.oneaccessex.R;
import com.dalleria.oneaccessex.dialog.DialogManager;

class MainOperationListener extends MfaOperation.MfaOperationListener
{
    /**
     * Provides dialogs and strings, and the account list adapter that is reloaded after success.
     */
    final MainActivity activity;


    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    MainOperationListener(MainActivity activity)
    {
        this.activity = activity;
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    @Override
    public void onSuccess(MfaOperation.OperationType operationType)
    {
        activity.runOnUiThread(() -> showSuccessDialog(operationType));
    }

    private void showSuccessDialog(MfaOperation.OperationType operationType)
    {
        // Closes the loading dialog that MainActivity opened before executing the operation.
        DialogManager.getInstance().dismissLoadingDialog();

        String title;
        String message;

        if (operationType == MfaOperation.OperationType.REGISTRATION)
        {
            title = activity.getString(R.string.alert_dialog_title_account_registration);
            message = activity.getString(R.string.alert_dialog_message_registration_success);
        }
        else if (operationType == MfaOperation.OperationType.AUTHENTICATION)
        {
            title = activity.getString(R.string.alert_dialog_title_account_authentication);
            message = activity.getString(R.string.alert_dialog_message_authentication_success);

        }
        else // if (operationType == MfaOperation.OperationType.DEREGISTRATION)
        {
            // Any type other than registration or authentication, including null, falls through to
            // the deregistration texts.
            title = activity.getString(R.string.alert_dialog_title_account_deregistration);
            message = activity.getString(R.string.alert_dialog_message_deregistration_success);
        }

        DialogManager.getInstance().showAlertDialog(activity,
                title,
                message,
                (dialog1, which) -> onSuccessDialogClosed(dialog1, which));
    }

    private void onSuccessDialogClosed(DialogInterface dialog, int which)
    {
        // The reload happens only after the alert is dismissed, so a new or removed account
        // appears once the user closes it.
        activity.mfaAccountListAdapter.updateAccountItemList();
    }

    @Override
    public void onFailure(MfaOperation.OperationType operationType, int errorCode)
    {
        activity.runOnUiThread(() -> showFailureDialog(operationType, errorCode));
    }

    private void showFailureDialog(MfaOperation.OperationType operationType, int errorCode)
    {
        DialogManager.getInstance().dismissLoadingDialog();

        String title;
        String message;

        if (operationType == MfaOperation.OperationType.REGISTRATION)
        {
            title = activity.getString(R.string.alert_dialog_title_account_registration);
            // Failure messages embed errorCode as a format argument.
            message = activity.getString(R.string.alert_dialog_message_registration_failure, errorCode);
        }
        else if (operationType == MfaOperation.OperationType.AUTHENTICATION)
        {
            title = activity.getString(R.string.alert_dialog_title_account_authentication);
            message = activity.getString(R.string.alert_dialog_message_authentication_failure, errorCode);
        }
        else // if (operationType == MfaOperation.OperationType.DEREGISTRATION)
        {
            title = activity.getString(R.string.alert_dialog_title_account_deregistration);
            // As with success, unmatched types use the deregistration texts.
            message = activity.getString(R.string.alert_dialog_message_deregistration_failure, errorCode);
        }

        DialogManager.getInstance().showAlertDialog(activity, title, message, null);
    }

    @Override
    public void onUserSelect(String mfaSiteName, String[] userIdList, final MfaOperation.MafUserSelectListener mafUserSelectListener)
    {
        // The given callback is answered from the dialog's buttons: the first listener below calls
        // select and the second calls cancel.
        activity.runOnUiThread(() -> showUserSelectDialog(userIdList, mafUserSelectListener));
    }

    private void showUserSelectDialog(final String[] userIdList, final MfaOperation.MafUserSelectListener mafUserSelectListener)
    {
        DialogManager.getInstance().showUserSelectDialog(activity, userIdList,
                (dialog, which) -> { selectUser(mafUserSelectListener, userIdList, dialog, which); },
                (dialog, which) -> { cancelUserSelect(mafUserSelectListener, dialog, which); });
    }

    private static void selectUser(MfaOperation.MafUserSelectListener mafUserSelectListener, final String[] userIdList, final DialogInterface dialog, int which)
    {
        AlertDialog alertDialog = (AlertDialog) dialog;

        // The chosen ID is read from the list view's checked position, not from which, and that
        // position indexes userIdList directly.
        int checkedItemPosition = alertDialog.getListView().getCheckedItemPosition();

        mafUserSelectListener.select(userIdList[checkedItemPosition]);
    }

    private static void cancelUserSelect(MfaOperation.MafUserSelectListener mafUserSelectListener, DialogInterface dialog, int which)
    {
        // All dialogs are closed before the operation is told the choice was cancelled.
        DialogManager.getInstance().dismissAllDialogs();

        mafUserSelectListener.cancel();
    }
}
