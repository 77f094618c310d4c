/*
 * Implements the authenticator settings binding. It maps views to slots in a bindings array and
 * records pending work as bits in mDirtyFlags. Setting the view model, or a change on the model's
 * observable field, sets a bit and requests a rebind. executeBindings then takes and clears the
 * flags under the lock and reads the field's model to set three switches, one text and the
 * visibility of the default-authenticator row. The observable field is the single tracked local
 * field; it is re-registered on every pass, so a replaced or cleared field stops being followed.
 */
package com.dalleria.oneaccessex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dalleria.oneaccessex.R;
import com.dalleria.oneaccessex.setting.authenticator.AuthenticatorSettingModel;
import com.dalleria.oneaccessex.setting.authenticator.AuthenticatorSettingViewModel;

public class ActivityAuthenticatorSettingBindingImpl extends ActivityAuthenticatorSettingBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    /**
     * Maps ids of views that have no binding expressions to bindings-array slots 6 to 11; slots 0
     * to 5 are views that carry expressions and are found through their binding tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    // views
    @NonNull
    private final LinearLayout mboundView0;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.activity_authenticator_setting_title_layout, 6);
        sViewsWithIds.put(R.id.activity_authenticator_setting_textview_default_authenticator, 7);
        sViewsWithIds.put(R.id.activity_authenticator_setting_textview_authenticators, 8);
        sViewsWithIds.put(R.id.activity_authenticator_setting_switch_layout_biometric, 9);
        sViewsWithIds.put(R.id.activity_authenticator_setting_switch_layout_pin, 10);
        sViewsWithIds.put(R.id.activity_authenticator_setting_switch_layout_pattern, 11);
    }

    // pending rebind flags
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the view tree and fills an array of 12 slots, one per tagged or id-listed
     * view, which the private constructor then casts to view types.
     */
    public ActivityAuthenticatorSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    /**
     * Slot numbers must agree with sViewsWithIds and the layout's tags, e.g. slot 3 is the
     * biometric switch and slot 9 its frame. The 1 passed up is the number of observed local
     * fields: only the view model's observable field, with local id 0.
     */
    private ActivityAuthenticatorSettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (LinearLayout) bindings[1]
                , (SwitchCompat) bindings[3]
                , (TextView) bindings[2]
                , (FrameLayout) bindings[9]
                , (FrameLayout) bindings[11]
                , (FrameLayout) bindings[10]
                , (SwitchCompat) bindings[5]
                , (SwitchCompat) bindings[4]
                , (TextView) bindings[8]
                , (TextView) bindings[7]
                , (FrameLayout) bindings[6]
        );
        // Clears the binding tags used for lookup now that the views are held in fields.
        this.activityAuthenticatorSettingLayoutDefaultAuthenticator.setTag(null);
        this.activityAuthenticatorSettingSwitchBiometric.setTag(null);
        this.activityAuthenticatorSettingSwitchDefaultAuthenticator.setTag(null);
        this.activityAuthenticatorSettingSwitchPattern.setTag(null);
        this.activityAuthenticatorSettingSwitchPin.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tags the root with this binding so that later binding lookups on the same view return
        // this instance.
        setRootTag(root);
        // Marks everything dirty so the first bind fills all views even before a view model is
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is the invalidate-all bit; together with 0x1 (field changed) and 0x2 (view model
            // set) it makes up the 0x7 mask that executeBindings tests. Any one of the three bits
            // leads to the same full update.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while some change is recorded that executeBindings has not yet consumed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 6 is the id this binding uses for the view model, the same id passed to
        // notifyPropertyChanged below; any other id is ignored and reported as not set.
        if (6 == variableId) {
            setViewModel((AuthenticatorSettingViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable AuthenticatorSettingViewModel ViewModel) {
        // Stored before the flag is set, so a pass that sees bit 0x2 also reads the new model.
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        // Tells property listeners that id 6 changed, then schedules executeBindings.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is viewModel.observableField, registered in executeBindings; any other id
        // reports no change.
        switch (localFieldId) {
            case 0: {
                return onChangeViewModelObservableField((ObservableField<AuthenticatorSettingModel>) object, fieldId);
            }
        }
        return false;
    }

    private boolean onChangeViewModelObservableField(ObservableField<AuthenticatorSettingModel> ViewModelObservableField, int fieldId) {
        // fieldId 0 means the whole field changed, which is what ObservableField.set reports;
        // other property ids are ignored.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing in one locked step means a change that arrives during the bind sets
        // fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // viewModel
        final AuthenticatorSettingViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel.observableField
        ObservableField<AuthenticatorSettingModel> viewModelObservableField = null;
        // viewModel.observableField.get()
        String viewModelObservableFieldGetDefaultAuthenticator = null;
        AuthenticatorSettingModel viewModelObservableFieldGet = null;
        // viewModel.observableField.get().isEnabledFingerprint()
        boolean viewModelObservableFieldGetIsEnabledFingerprint = false;
        // viewModel.observableField.get().isEnabledPin()
        boolean viewModelObservableFieldGetIsEnabledPin = false;
        // viewModel.observableField.get().getEnabledAuthenticatorCount()
        int viewModelObservableFieldGetEnabledAuthenticatorCount = 0;
        // more than one enabled authenticator shows the default authenticator row
        boolean hasMultipleAuthenticators = false;
        // viewModel.observableField.get().isEnabledPattern()
        boolean viewModelObservableFieldGetIsEnabledPattern = false;

        // Any of the three bits means the model or its field may differ, so every value is read
        // again; each read is null-guarded and falls back to false, 0 or null.
        if ((dirtyFlags & 0x7L) != 0) {
            // read viewModel != null
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                // read viewModel.observableField
                viewModelObservableField = viewModel.observableField;
            }
            // Runs even when the field is null, so clearing or replacing the view model drops the
            // listener on the old field.
            updateRegistration(0, viewModelObservableField);

            if (viewModelObservableField != null) {
                // read viewModel.observableField.get()
                viewModelObservableFieldGet = viewModelObservableField.get();
            }

            if (viewModelObservableFieldGet != null) {
                // read viewModel.observableField.get().getDefaultAuthenticator()
                viewModelObservableFieldGetDefaultAuthenticator = viewModelObservableFieldGet.getDefaultAuthenticator();
                // read viewModel.observableField.get().isEnabledFingerprint()
                viewModelObservableFieldGetIsEnabledFingerprint = viewModelObservableFieldGet.isEnabledFingerprint();
                // read viewModel.observableField.get().isEnabledPin()
                viewModelObservableFieldGetIsEnabledPin = viewModelObservableFieldGet.isEnabledPin();
                // read viewModel.observableField.get().getEnabledAuthenticatorCount()
                viewModelObservableFieldGetEnabledAuthenticatorCount = viewModelObservableFieldGet.getEnabledAuthenticatorCount();
                // read viewModel.observableField.get().isEnabledPattern()
                viewModelObservableFieldGetIsEnabledPattern = viewModelObservableFieldGet.isEnabledPattern();
            }

            // A count of 2 shows the default-authenticator row; a count of 1, or the 0 left over
            // from a null model, hides it.
            hasMultipleAuthenticators = viewModelObservableFieldGetEnabledAuthenticatorCount > 1;

            // Records in the local copy which visibility branch was chosen: 0x10 for visible, 0x8
            // for gone.
            if((dirtyFlags & 0x7L) != 0) {
                if(hasMultipleAuthenticators) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // GONE rather than INVISIBLE, so the row takes no space when fewer than two
            // authenticators are enabled.
            this.activityAuthenticatorSettingLayoutDefaultAuthenticator.setVisibility(((hasMultipleAuthenticators) ? (android.view.View.VISIBLE) : (android.view.View.GONE)));
            // The adapter calls setChecked only when the state differs, so rebinding the same
            // value does not fire change listeners again.
            CompoundButtonBindingAdapter.setChecked(this.activityAuthenticatorSettingSwitchBiometric, viewModelObservableFieldGetIsEnabledFingerprint);
            // The adapter skips unchanged text; a null value shows an empty label.
            TextViewBindingAdapter.setText(this.activityAuthenticatorSettingSwitchDefaultAuthenticator, viewModelObservableFieldGetDefaultAuthenticator);
            CompoundButtonBindingAdapter.setChecked(this.activityAuthenticatorSettingSwitchPattern, viewModelObservableFieldGetIsEnabledPattern);
            CompoundButtonBindingAdapter.setChecked(this.activityAuthenticatorSettingSwitchPin, viewModelObservableFieldGetIsEnabledPin);
        }
    }
}
