/*
 * Builder for AlertDialogs that passes the theme from OPDataManager.getPopupTheme() to the
 * platform builder, so each dialog it builds uses that theme.
 */
package com.dalleria.onepass.client.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.dalleria.onepass.data.OPDataManager;

/**
 * AlertDialog Builder
 */

public class OnePassAlertDialog extends AlertDialog.Builder
{
    /**
     * constructor
     *
     * @param context
     *         context
     */
    public OnePassAlertDialog(Context context) {
        super(context, OPDataManager.getPopupTheme());
    }
}
