/*
 * Declares the binding for one row of the MFA account history list, built from
 * R.layout.view_mfa_account_history_list_item. It holds three bindable variables: the item
 * position, a network connection status and the row's account-history entry. It exposes no view
 * fields, so rows are filled only through these setters. The static inflate and bind methods
 * create or attach the binding for that layout.
 */
package com.dalleria.oneaccessex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalleria.oneaccessex.R;
import com.dalleria.oneaccessex.history.MfaAccountHistoryModel;

public abstract class ViewMfaAccountHistoryListItemBinding extends ViewDataBinding {
  /**
   * In the implementation, a value of 0 shows one view and any other value hides it.
   */
  @Bindable
  protected int mItemPosition;

  /**
   * The implementation's setter stores this value without requesting a rebind.
   */
  @Bindable
  protected boolean mNetworkConnectionStatus;

  /**
   * Supplies the date and location text for the row. Null clears both text views.
   */
  @Bindable
  protected MfaAccountHistoryModel.AccountHistory mAccountHistory;

  /**
   * No views are passed up, and the local field count tells the base class how many observables
   * the subclass tracks.
   */
  protected ViewMfaAccountHistoryListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setItemPosition(int itemPosition);

  public int getItemPosition() {
    return mItemPosition;
  }

  public abstract void setNetworkConnectionStatus(boolean networkConnectionStatus);

  public boolean getNetworkConnectionStatus() {
    return mNetworkConnectionStatus;
  }

  public abstract void setAccountHistory(
      @Nullable MfaAccountHistoryModel.AccountHistory accountHistory);

  @Nullable
  public MfaAccountHistoryModel.AccountHistory getAccountHistory() {
    return mAccountHistory;
  }

  @NonNull
  public static ViewMfaAccountHistoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewMfaAccountHistoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewMfaAccountHistoryListItemBinding>inflateInternal(inflater, R.layout.view_mfa_account_history_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static ViewMfaAccountHistoryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewMfaAccountHistoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ViewMfaAccountHistoryListItemBinding>inflateInternal(inflater, R.layout.view_mfa_account_history_list_item, null, false, component);
  }

  @NonNull
  public static ViewMfaAccountHistoryListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewMfaAccountHistoryListItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the view having been inflated from view_mfa_account_history_list_item.
    return (ViewMfaAccountHistoryListItemBinding)bind(component, view, R.layout.view_mfa_account_history_list_item);
  }
}
