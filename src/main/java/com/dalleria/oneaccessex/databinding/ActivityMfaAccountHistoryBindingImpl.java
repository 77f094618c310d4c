/*
 * Fills the MFA account history screen from a view model's observable model, showing a site icon,
 * a site name and a user name. Dirty bits mark what is pending: 0x1 means the observed model
 * changed, 0x2 means the view model was replaced, and 0x4 means the whole binding was invalidated.
 * executeBindings takes the bits under the lock, re-registers the listener on observableField,
 * reads the three values from the model's current value and writes them to the views. The title,
 * account-info, list and message views are only mapped here and receive no bound values.
 */
package com.dalleria.oneaccessex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dalleria.oneaccessex.R;

public class ActivityMfaAccountHistoryBindingImpl extends ActivityMfaAccountHistoryBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Views without bound expressions are found by id and given indices 4 to 7. Indices 1 to 3
        // are the views with expressions, and index 0 is the root.
        sViewsWithIds.put(R.id.activity_mfa_account_history_title_layout, 4);
        sViewsWithIds.put(R.id.activity_mfa_account_history_account_info_layout, 5);
        sViewsWithIds.put(R.id.mfa_account_history_recyclerview, 6);
        sViewsWithIds.put(R.id.mfa_account_history_textview_message, 7);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActivityMfaAccountHistoryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots cover the root plus the seven view arguments of the superclass constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityMfaAccountHistoryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One tracked observable at local id 0. In the array, the site-name text view is at index
        // 3 and the user-name text view at index 2; they come after the icon at index 1.
        super(bindingComponent, root, 1
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.FrameLayout) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (android.widget.TextView) bindings[7]
            );
        // Only the views that carried binding tags, the icon and the two text views, have their
        // tags cleared. The others were located by id.
        this.activityMfaAccountHistorySiteIconImageview.setTag(null);
        this.activityMfaAccountHistoryTextviewSiteName.setTag(null);
        this.activityMfaAccountHistoryTextviewUserName.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Forces the first pass, so the views are written once even before a view model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits with 0x4. This is enough, because every check in
                // executeBindings tests the mask 0x7.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 6 is the viewModel variable, matching the id notified by setViewModel. Any other id
        // is rejected with false.
        if (6 == variableId) {
            setViewModel((com.dalleria.oneaccessex.history.MfaAccountHistoryViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.dalleria.oneaccessex.history.MfaAccountHistoryViewModel ViewModel) {
        // The field is written before the 0x2 bit is set, so the scheduled rebind reads the new
        // view model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local id 0 is the observableField registered in executeBindings.
                return onChangeViewModelObservableField((androidx.databinding.ObservableField<com.dalleria.oneaccessex.history.MfaAccountHistoryModel>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelObservableField(androidx.databinding.ObservableField<com.dalleria.oneaccessex.history.MfaAccountHistoryModel> ViewModelObservableField, int fieldId) {
        // set() on an ObservableField notifies with field id 0. Other ids are ignored and cause no
        // rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Zeroing the flags inside the lock lets changes made during this pass set new bits
            // and schedule another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelObservableFieldSiteName = null;
        android.graphics.drawable.Drawable viewModelObservableFieldSiteIcon = null;
        java.lang.String viewModelObservableFieldUserName = null;
        com.dalleria.oneaccessex.history.MfaAccountHistoryViewModel viewModel = mViewModel;
        androidx.databinding.ObservableField<com.dalleria.oneaccessex.history.MfaAccountHistoryModel> viewModelObservableField = null;
        com.dalleria.oneaccessex.history.MfaAccountHistoryModel viewModelObservableFieldGet = null;

        if ((dirtyFlags & 0x7L) != 0) {


            if (viewModel != null) {
                // read viewModel.observableField
                viewModelObservableField = viewModel.observableField;
            }
            // Passing null when the view model is absent stops observation of the field that was
            // previously registered.
            updateRegistration(0, viewModelObservableField);


            if ((dirtyFlags & 0x7L) != 0) {
                if (viewModelObservableField != null) {
                    // read viewModel.observableField.get()
                    viewModelObservableFieldGet = viewModelObservableField.get();
                }


                // With no model value, all three results stay null.
                if (viewModelObservableFieldGet != null) {
                    // read viewModel.observableField.get().getSiteName()
                    viewModelObservableFieldSiteName = viewModelObservableFieldGet.getSiteName();
                    // read viewModel.observableField.get().getUserName()
                    viewModelObservableFieldUserName = viewModelObservableFieldGet.getUserName();
                    // read viewModel.observableField.get().getSiteIcon()
                    viewModelObservableFieldSiteIcon = viewModelObservableFieldGet.getSiteIcon();
                }
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The drawable is set as the image view's background, not as its image source. A null
            // drawable removes the background.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.activityMfaAccountHistorySiteIconImageview, viewModelObservableFieldSiteIcon);
            // TextViewBindingAdapter.setText skips the update when the new text equals the current
            // text. A null value leaves the text view empty.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.activityMfaAccountHistoryTextviewSiteName, viewModelObservableFieldSiteName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.activityMfaAccountHistoryTextviewUserName, viewModelObservableFieldUserName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
