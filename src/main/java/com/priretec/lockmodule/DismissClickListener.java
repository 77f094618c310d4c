/*
 * Dialog button listener that dismisses the PatternDialog it was built with, whichever button was
 * pressed.
 */
package com.priretec.lockmodule;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final PatternDialog dialog;

    DismissClickListener(PatternDialog patternDialog) {
        dialog = patternDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton) {
        this.dialog.dismiss();
    }
}
