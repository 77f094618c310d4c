package com.dalleria.onepass.oms.auth.biometric;

import android.content.DialogInterface;

/**
 * Listener class for biometric dialog buttons
 *
 */
class BiometricDialogClickListener implements DialogInterface.OnClickListener {
	final BiometricPromptMainAcitivity activity;

	BiometricDialogClickListener(BiometricPromptMainAcitivity activity) {
		this.activity = activity;
	}

	/**
	 * Method that gets called when a button is clicked
	 *
	 * @param dialogInterface the interface of the dialog in which the button belongs to
	 * @param i the clicked button
	 */
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		activity.finishWithResult(BiometricPromptMainAcitivity.RESULT_CANCEL, null);
	}
}
