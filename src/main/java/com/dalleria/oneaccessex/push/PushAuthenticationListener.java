/*
 * Relays the outcome of an MFA operation to the push approval screen. Each callback is posted to
 * the activity's UI thread before any dialog work is done. Success and failure both close the
 * loading dialog that the activity opened, show an alert, and finish the activity once that alert
 * is dismissed. A user-select request shows the offered user IDs and passes either the checked ID
 * or a cancel back to the listener that the operation supplied.
 */
package com.dalleria.oneaccessex.push;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dalleria.mfa.operation.MfaOperation.MafUserSelectListener;
import com.dalleria.mfa.operation.MfaOperation.MfaOperationListener;
import com.dalleria.mfa.operation.MfaOperation.OperationType;
import com.dalleria.oneaccessex.R;
import com.dalleria.oneaccessex.dialog.DialogManager;

class PushAuthenticationListener extends MfaOperationListener
{
	/**
	 * Every callback goes through this activity: its UI thread, its string resources and its
	 * finish().
	 */
	final PushNotificationActivity activity;

	PushAuthenticationListener(PushNotificationActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onSuccess(OperationType operationType)
	{
		activity.runOnUiThread(this::showSuccessDialog);
	}

	private void showSuccessDialog() {
		DialogManager.getInstance().dismissLoadingDialog();
		DialogManager.getInstance().showAlertDialog(activity, null, activity.getString(R.string.alert_dialog_message_authentication_success), this::onSuccessDialogDismissed);
	}

	private void onSuccessDialogDismissed(DialogInterface dialog, int which) {
		activity.finish();
	}

	@Override
	public void onFailure(OperationType operationType, int errorCode)
	{
		activity.runOnUiThread(() -> showFailureDialog(errorCode));
	}

	private void showFailureDialog(int errorCode) {
		DialogManager.getInstance().dismissLoadingDialog();
		// The failure text is a string resource with errorCode formatted into it, so the user sees
		// the numeric code.
		DialogManager.getInstance().showAlertDialog(activity, null, activity.getString(R.string.alert_dialog_message_authentication_failure, errorCode), this::onFailureDialogDismissed);
	}

	private void onFailureDialogDismissed(DialogInterface dialog, int which) {
		activity.finish();
	}

	@Override
	public void onUserSelect(String mfaSiteName, String[] userIdList, MafUserSelectListener listener) {
		activity.runOnUiThread(() -> showUserSelectDialog(userIdList, listener));
	}

	private void showUserSelectDialog(String[] userIdList, MafUserSelectListener listener) {
		DialogManager.getInstance().showUserSelectDialog(activity, userIdList,
				(dialog, which) -> selectUser(listener, userIdList, dialog, which),
				(dialog, which) -> cancelUserSelect(listener, dialog, which));
	}

	private static void selectUser(MafUserSelectListener listener, String[] userIdList, DialogInterface dialog, int which) {
		AlertDialog alertDialog = (AlertDialog)dialog;
		// The chosen ID comes from the list view's checked position, not from which. That position
		// is -1 when nothing is checked, so an item must be checked by the time this button fires.
		listener.select(userIdList[alertDialog.getListView().getCheckedItemPosition()]);

	}

	private static void cancelUserSelect(MafUserSelectListener listener, DialogInterface dialog, int which) {
		// Every dialog is closed, the loading dialog included, before the operation is told the
		// user cancelled.
		DialogManager.getInstance().dismissAllDialogs();
		listener.cancel();

	}
}
