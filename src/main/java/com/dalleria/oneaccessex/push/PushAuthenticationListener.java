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
	public void onFailure(OperationType operationType, int mfaProgress)
	{
		activity.runOnUiThread(() -> showFailureDialog(mfaProgress));
	}

	private void showFailureDialog(int progress) {
		DialogManager.getInstance().dismissLoadingDialog();
		DialogManager.getInstance().showAlertDialog(activity, null, activity.getString(R.string.alert_dialog_message_authentication_failure, progress), this::onFailureDialogDismissed);
	}

	private void onFailureDialogDismissed(DialogInterface dialog, int which) {
		activity.finish();
	}

	@Override
	public void onUserSelect(String username, String[] params, MafUserSelectListener listener) {
		activity.runOnUiThread(() -> showUserSelectDialog(params, listener));
	}

	private void showUserSelectDialog(String[] params, MafUserSelectListener listener) {
		DialogManager.getInstance().showUserSelectDialog(activity, params,
				(dialog, which) -> selectUser(listener, params, dialog, which),
				(dialog, which) -> cancelUserSelect(listener, dialog, which));
	}

	private static void selectUser(MafUserSelectListener listener, String[] params, DialogInterface dialog, int which) {
		AlertDialog alertDialog = (AlertDialog)dialog;
		listener.select(params[alertDialog.getListView().getCheckedItemPosition()]);

	}

	private static void cancelUserSelect(MafUserSelectListener listener, DialogInterface dialog, int which) {
		DialogManager.getInstance().dismissAllDialogs();
		listener.cancel();

	}
}
