/*
 * Declares the row binding for one MFA account list entry. It exposes five views that callers
 * reach directly: three action buttons, the site icon and the user-id text. It also stores three
 * bindable variables and offers static factories that inflate or attach to
 * view_mfa_account_list_item. The setters are abstract, so a concrete subclass decides how a
 * change is recorded and pushed into the views; the getters here only return the last stored
 * value. Each inflate or bind overload without a component argument forwards to its counterpart
 * with DataBindingUtil's default component.
 */
package com.dalleria.oneaccessex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalleria.oneaccessex.R;
import com.dalleria.oneaccessex.main.MfaAccountItem;
import com.dalleria.oneaccessex.main.MfaAccountListAdapter;

@SuppressWarnings("all")
public abstract class ViewMfaAccountListItemBinding extends ViewDataBinding {
  @NonNull
  public final Button mfaAccountItemDeleteButton;

  @NonNull
  public final Button mfaAccountItemHistoryButton;

  @NonNull
  public final Button mfaAccountItemSettingButton;

  @NonNull
  public final ImageView mfaAccountItemSiteIconImageview;

  @NonNull
  public final TextView mfaAccountItemUserIdTextview;

  /**
   * Holds the value last passed to setItemPosition and stays 0 until it is set.
   */
  @Bindable
  protected int mItemPosition;

  /**
   * Receiver for delete, history and setting taps; while it is null, the concrete binding drops
   * taps instead of forwarding them.
   */
  @Bindable
  protected MfaAccountListAdapter.ItemButtonClickListener mButtonClickListener;

  /**
   * Account shown in this row; each button callback passes it back to the listener as its
   * argument, even when it is null.
   */
  @Bindable
  protected MfaAccountItem mMfaAccountItem;

  /**
   * The subclass resolves the five views from the inflated layout before calling this, and the
   * constructor only stores them, so the layout must contain every one of them.
   */
  protected ViewMfaAccountListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button mfaAccountItemDeleteButton, Button mfaAccountItemHistoryButton,
      Button mfaAccountItemSettingButton, ImageView mfaAccountItemSiteIconImageview,
      TextView mfaAccountItemUserIdTextview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mfaAccountItemDeleteButton = mfaAccountItemDeleteButton;
    this.mfaAccountItemHistoryButton = mfaAccountItemHistoryButton;
    this.mfaAccountItemSettingButton = mfaAccountItemSettingButton;
    this.mfaAccountItemSiteIconImageview = mfaAccountItemSiteIconImageview;
    this.mfaAccountItemUserIdTextview = mfaAccountItemUserIdTextview;
  }

  public abstract void setItemPosition(int itemPosition);

  public int getItemPosition() {
    return mItemPosition;
  }

  public abstract void setButtonClickListener(
      @Nullable MfaAccountListAdapter.ItemButtonClickListener buttonClickListener);

  @Nullable
  public MfaAccountListAdapter.ItemButtonClickListener getButtonClickListener() {
    return mButtonClickListener;
  }

  public abstract void setMfaAccountItem(@Nullable MfaAccountItem mfaAccountItem);

  @Nullable
  public MfaAccountItem getMfaAccountItem() {
    return mMfaAccountItem;
  }

  @NonNull
  public static ViewMfaAccountListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewMfaAccountListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the returned row is not
    // added to it.
    return ViewDataBinding.<ViewMfaAccountListItemBinding>inflateInternal(inflater, R.layout.view_mfa_account_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static ViewMfaAccountListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewMfaAccountListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the row is inflated without layout parameters from a parent.
    return ViewDataBinding.<ViewMfaAccountListItemBinding>inflateInternal(inflater, R.layout.view_mfa_account_list_item, null, false, component);
  }

  @NonNull
  public static ViewMfaAccountListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewMfaAccountListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes that view is the root of view_mfa_account_list_item.
    return (ViewMfaAccountListItemBinding)bind(component, view, R.layout.view_mfa_account_list_item);
  }
}
