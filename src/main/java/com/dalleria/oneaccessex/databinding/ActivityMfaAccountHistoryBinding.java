/*
 * Declares typed, non-null references to the views of the MFA account history screen and holds the
 * bound view model. The static inflate and bind methods create or attach a binding for
 * R.layout.activity_mfa_account_history. The inflate methods go through
 * ViewDataBinding.inflateInternal and the bind methods go through ViewDataBinding.bind. A concrete
 * subclass supplies setViewModel and the logic that copies model values into these views.
 */
package com.dalleria.oneaccessex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalleria.oneaccessex.R;
import com.dalleria.oneaccessex.history.MfaAccountHistoryViewModel;

public abstract class ActivityMfaAccountHistoryBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout activityMfaAccountHistoryAccountInfoLayout;

  @NonNull
  public final ImageView activityMfaAccountHistorySiteIconImageview;

  @NonNull
  public final TextView activityMfaAccountHistoryTextviewSiteName;

  @NonNull
  public final TextView activityMfaAccountHistoryTextviewUserName;

  @NonNull
  public final FrameLayout activityMfaAccountHistoryTitleLayout;

  @NonNull
  public final RecyclerView mfaAccountHistoryRecyclerview;

  @NonNull
  public final TextView mfaAccountHistoryTextviewMessage;

  @Bindable
  protected MfaAccountHistoryViewModel mViewModel;

  /**
   * _localFieldCount is the number of observables the subclass tracks. The view arguments come
   * from the subclass's mapped views array, in the order that subclass casts them.
   */
  protected ActivityMfaAccountHistoryBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout activityMfaAccountHistoryAccountInfoLayout,
      ImageView activityMfaAccountHistorySiteIconImageview,
      TextView activityMfaAccountHistoryTextviewSiteName,
      TextView activityMfaAccountHistoryTextviewUserName,
      FrameLayout activityMfaAccountHistoryTitleLayout, RecyclerView mfaAccountHistoryRecyclerview,
      TextView mfaAccountHistoryTextviewMessage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityMfaAccountHistoryAccountInfoLayout = activityMfaAccountHistoryAccountInfoLayout;
    this.activityMfaAccountHistorySiteIconImageview = activityMfaAccountHistorySiteIconImageview;
    this.activityMfaAccountHistoryTextviewSiteName = activityMfaAccountHistoryTextviewSiteName;
    this.activityMfaAccountHistoryTextviewUserName = activityMfaAccountHistoryTextviewUserName;
    this.activityMfaAccountHistoryTitleLayout = activityMfaAccountHistoryTitleLayout;
    this.mfaAccountHistoryRecyclerview = mfaAccountHistoryRecyclerview;
    this.mfaAccountHistoryTextviewMessage = mfaAccountHistoryTextviewMessage;
  }

  /**
   * Implementations store the view model, mark it dirty and schedule a rebind. Passing null is
   * allowed.
   */
  public abstract void setViewModel(@Nullable MfaAccountHistoryViewModel viewModel);

  @Nullable
  public MfaAccountHistoryViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityMfaAccountHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default binding component, which may be null when none has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMfaAccountHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The overloads without a component delegate here, so the layout id passed to inflateInternal
    // determines which binding class is created.
    return ViewDataBinding.<ActivityMfaAccountHistoryBinding>inflateInternal(inflater, R.layout.activity_mfa_account_history, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMfaAccountHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMfaAccountHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a hierarchy.
    return ViewDataBinding.<ActivityMfaAccountHistoryBinding>inflateInternal(inflater, R.layout.activity_mfa_account_history, null, false, component);
  }

  @NonNull
  public static ActivityMfaAccountHistoryBinding bind(@NonNull View view) {
    // For a view that was already inflated from this layout. It does not inflate anything itself.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMfaAccountHistoryBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the view having been inflated from activity_mfa_account_history, so the
    // binding created for it is of this type.
    return (ActivityMfaAccountHistoryBinding)bind(component, view, R.layout.activity_mfa_account_history);
  }
}
