/*
 * Keeps one shared instance that builds, shows and dismisses the app's dialogs. It holds the
 * latest loading, alert, user-selection and delete-confirmation dialog so that each can be
 * dismissed later. Every show method except showUserSelectDialog first calls dismissAllDialogs, so
 * afterwards only the newly shown dialog is tracked as open. The alert-style dialogs share the
 * title and message views built by the two private helpers, and none of them can be cancelled.
 * Each dismiss method tolerates an IllegalArgumentException from dismiss and always clears its
 * field.
 */
package com.dalleria.oneaccessex.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalleria.oneaccessex.R;

public final class DialogManager {
  /**
   * Created once at class load; getInstance always returns this same object.
   */
  private static final DialogManager instance = new DialogManager();
  LoadingDailog loadingDialog;
  AlertDialog alertDialog, userSelectDialog, userDeleteConfirmDialog;

  private DialogManager() {}

  public static DialogManager getInstance() {
    return instance;
  }

  private View createTitleView(Context context, String title) {
    // Inflated without a parent so the builder can host the view; a null or empty title leaves the
    // layout's own text in place.
    TextView titleTextview = (TextView) LayoutInflater.from(context).inflate(R.layout.dialog_alert_title, null, false);
    if (!TextUtils.isEmpty(title)) {
      titleTextview.setText(title);
    }
    return titleTextview;
  }

  private View createMessageView(Context context, String message) {
    View customView = LayoutInflater.from(context).inflate(R.layout.dialog_alert_message, null, false);
    TextView messageTextview = customView.findViewById(R.id.dialog_alert_message_textview);
    // Unlike the title, the message is set even when it is null or empty, which blanks the text.
    messageTextview.setText(message);
    return customView;
  }

  public void showAlertDialog(Context context, String title, String message,
                              DialogInterface.OnClickListener onPositiveClickListener) {
    dismissAllDialogs();
    // Single OK button; if the listener is null, the button just closes the dialog.
    AlertDialog.Builder builder = new AlertDialog.Builder(context)
            .setCustomTitle(createTitleView(context, title))
            .setView(createMessageView(context, message))
            .setCancelable(false)
            .setPositiveButton(R.string.alert_dialog_button_text_ok, onPositiveClickListener);

    alertDialog = builder.show();
  }

  public void showAlertDialog(Context context, String title, String message,
                              DialogInterface.OnClickListener onPositiveClickListener, DialogInterface.OnClickListener onNegativeClickListener) {
    showAlertDialog(context, title, message,
            R.string.alert_dialog_button_text_ok, R.string.alert_dialog_button_text_cancel,
            onPositiveClickListener, onNegativeClickListener);
  }

  public void showAlertDialog(Context context, String title, String message,
                              int positiveButtonText, int negativeButtonText,
                              DialogInterface.OnClickListener onPositiveClickListener, DialogInterface.OnClickListener onNegativeClickListener) {
    dismissAllDialogs();
    // A resource id below 1 counts as not given; for example, passing 0 for both ids shows the
    // default OK and Cancel labels.
    if (positiveButtonText < 1) {
      positiveButtonText = R.string.alert_dialog_button_text_ok;
    }
    if (negativeButtonText < 1) {
      negativeButtonText = R.string.alert_dialog_button_text_cancel;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(context)
            .setCustomTitle(createTitleView(context, title))
            .setView(createMessageView(context, message))
            .setCancelable(false)
            .setPositiveButton(positiveButtonText, onPositiveClickListener)
            .setNegativeButton(negativeButtonText, onNegativeClickListener);

    alertDialog = builder.show();
  }

  public void dismissAlertDialog() {
    if (alertDialog != null) {
      try {
        if (alertDialog.isShowing()) {
          alertDialog.dismiss();
        }
      } catch (IllegalArgumentException e) {
        // ignored
      } finally {
        alertDialog = null;
      }
    }
  }

  /**
   * This method does not dismiss other dialogs first, so it can open on top of a dialog that is
   * already showing.
   */
  public void showUserSelectDialog(Context context, String[] userList,
                                   DialogInterface.OnClickListener onPositiveClickListener, DialogInterface.OnClickListener onNegativeClickListener) {
    // Each entry of userList fills one row through the custom item layout and its text view id.
    ArrayAdapter listAdapter = new ArrayAdapter(context, R.layout.dialog_mfa_user_select_list_item,
            R.id.dialog_mfa_user_list_item_textview, userList);

    userSelectDialog = new AlertDialog.Builder(context)
            .setCustomTitle(createTitleView(context, context.getString(R.string.alert_dialog_title_user_selection)))
            .setSingleChoiceItems(listAdapter, 0, null)
            .setPositiveButton(R.string.alert_dialog_button_text_ok, onPositiveClickListener)
            .setNegativeButton(R.string.alert_dialog_button_text_cancel, onNegativeClickListener)
            .setCancelable(false).show();
  }

  public void dismissUserSelectDialog() {
    if (userSelectDialog != null) {
      try {
        if (userSelectDialog.isShowing()) {
          userSelectDialog.dismiss();
        }
      } catch (IllegalArgumentException e) {
        // ignored
      } finally {
        userSelectDialog = null;
      }
    }

  }

  public void showUserDeleteConfirmDialog(Context context, String userId, DialogInterface.OnClickListener onPositiveClickListener) {
    dismissAllDialogs();
    userDeleteConfirmDialog = new AlertDialog.Builder(context)
            .setCancelable(false)
            .setCustomTitle(createTitleView(context, context.getString(R.string.alert_dialog_title_account_deregistration)))
            .setView(createMessageView(context, String.format(context.getString(R.string.alert_dialog_message_delete_account), userId)))
            .setPositiveButton(R.string.alert_dialog_button_text_ok, onPositiveClickListener)
            .setNegativeButton(R.string.alert_dialog_button_text_cancel, null)
            .show();
  }

  public void dismissUserDeleteConfirmDialog() {
    if (userDeleteConfirmDialog != null) {
      try {
        if (userDeleteConfirmDialog.isShowing()) {
          userDeleteConfirmDialog.dismiss();
        }
      } catch (IllegalArgumentException e) {
        // ignored
      } finally {
        userDeleteConfirmDialog = null;
      }
    }
  }

  public void showLoadingDialog(Context activity) {
    dismissAllDialogs();
    loadingDialog = new LoadingDailog(activity);
    loadingDialog.show();
  }

  public void dismissLoadingDialog() {
    if (loadingDialog != null) {
      try {
        if (loadingDialog.isShowing()) {
          loadingDialog.dismiss();
        }
      } catch (IllegalArgumentException e) {
        // ignored
      } finally {
        loadingDialog = null;
      }
    }
  }

  public void dismissAllDialogs() {
    // An IllegalArgumentException in one dismiss is caught inside that method, so the later
    // dismisses still run.
    dismissLoadingDialog();
    dismissAlertDialog();
    dismissUserSelectDialog();
    dismissUserDeleteConfirmDialog();
  }
}
