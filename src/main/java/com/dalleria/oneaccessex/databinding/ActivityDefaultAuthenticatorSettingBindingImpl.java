/*
 * Binds a view model's observable settings model to the default-authenticator settings screen,
 * showing or hiding three frame layouts and setting three radio buttons. Dirty flags drive the
 * work: 0x1 means the observed model changed, 0x2 means the view model was replaced, and 0x4 means
 * the whole binding was invalidated. The constructor maps the views and calls invalidateAll so the
 * first pass runs. executeBindings takes the flags under the lock, re-registers the listener on
 * the view model's observableField and reads six booleans from its current value. It then writes
 * the layout visibilities and the radio checked states together.
 */
package com.dalleria.oneaccessex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dalleria.oneaccessex.R;

public class ActivityDefaultAuthenticatorSettingBindingImpl extends ActivityDefaultAuthenticatorSettingBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The title layout has no bound expression, so it is found by its id and stored at index
        // 7, the last of the 8 slots passed to mapBindings.
        sViewsWithIds.put(R.id.activity_default_authenticator_setting_title_layout, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityDefaultAuthenticatorSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 8 views: index 0 is the root and indices 1 to 7 are the
        // views the superclass constructor takes.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityDefaultAuthenticatorSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observables this binding tracks, which is only the view model's
        // observableField, at local id 0. Index order in the array differs from argument order:
        // biometric layout 1, pattern layout 5, pin layout 3, fingerprint radio 2, pattern radio
        // 6, pin radio 4, title 7.
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.RadioButton) bindings[2]
            , (android.widget.RadioButton) bindings[6]
            , (android.widget.RadioButton) bindings[4]
            , (android.widget.FrameLayout) bindings[7]
            );
        // Each bound view's tag is cleared once mapping is done, so the tag no longer holds the
        // layout's binding marker.
        this.activityDefaultAuthenticatorSettingBiometricLayout.setTag(null);
        this.activityDefaultAuthenticatorSettingPatternLayout.setTag(null);
        this.activityDefaultAuthenticatorSettingPinLayout.setTag(null);
        this.activityDefaultAuthenticatorSettingRadiobuttonFingerprint.setTag(null);
        this.activityDefaultAuthenticatorSettingRadiobuttonPattern.setTag(null);
        this.activityDefaultAuthenticatorSettingRadiobuttonPin.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // The first pass writes every view even when no view model has been set yet, leaving all
        // layouts GONE and all radio buttons unchecked.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Every branch in executeBindings tests the mask 0x7, so
                // any pending bit already leads to a full rebind.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Only this binding's own flags are checked, because sIncludes is null and there are
            // no included child bindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 6 is the viewModel variable, the same id that setViewModel notifies. A value of the
        // wrong type throws ClassCastException in the cast. Any other id returns false, so callers
        // can tell that the variable was not accepted.
        if (6 == variableId) {
            setViewModel((com.dalleria.oneaccessex.setting.authenticator.DefaultAuthenticatorSettingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.dalleria.oneaccessex.setting.authenticator.DefaultAuthenticatorSettingViewModel ViewModel) {
        // The field is written before the 0x2 bit is set. A rebind triggered by this call
        // therefore reads the new view model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Tells observers of this binding that property 6 changed, then schedules executeBindings.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local id 0 is the observableField registered by updateRegistration(0, ...) in
                // executeBindings.
                return onChangeViewModelObservableField((androidx.databinding.ObservableField<com.dalleria.oneaccessex.setting.authenticator.DefaultAuthenticatorSettingModel>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelObservableField(androidx.databinding.ObservableField<com.dalleria.oneaccessex.setting.authenticator.DefaultAuthenticatorSettingModel> ViewModelObservableField, int fieldId) {
        // An ObservableField reports set() with field id 0. Any other id returns false and does
        // not schedule a rebind.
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
        // Copying and zeroing the flags under the lock means a change that arrives during this
        // pass sets fresh bits, and those bits cause another pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelObservableFieldVisibleFingerprintViewVISIBLEViewGONE = 0;
        boolean viewModelObservableFieldCheckedPin = false;
        boolean viewModelObservableFieldCheckedFingerprint = false;
        com.dalleria.oneaccessex.setting.authenticator.DefaultAuthenticatorSettingViewModel viewModel = mViewModel;
        boolean viewModelObservableFieldVisibleFingerprint = false;
        int viewModelObservableFieldVisiblePatternViewVISIBLEViewGONE = 0;
        int viewModelObservableFieldVisiblePinViewVISIBLEViewGONE = 0;
        androidx.databinding.ObservableField<com.dalleria.oneaccessex.setting.authenticator.DefaultAuthenticatorSettingModel> viewModelObservableField = null;
        com.dalleria.oneaccessex.setting.authenticator.DefaultAuthenticatorSettingModel viewModelObservableFieldGet = null;
        boolean viewModelObservableFieldCheckedPattern = false;
        boolean viewModelObservableFieldVisiblePattern = false;
        boolean viewModelObservableFieldCheckedPinAndroidBooleanTrueBooleanFalse = false;
        boolean viewModelObservableFieldCheckedFingerprintAndroidBooleanTrueBooleanFalse = false;
        boolean viewModelObservableFieldVisiblePin = false;
        boolean viewModelObservableFieldCheckedPatternAndroidBooleanTrueBooleanFalse = false;

        if ((dirtyFlags & 0x7L) != 0) {


            if (viewModel != null) {
                // read viewModel.observableField
                viewModelObservableField = viewModel.observableField;
            }
            // Moves the change listener to the current observableField. When the view model is
            // replaced or becomes null, the old field is no longer observed.
            updateRegistration(0, viewModelObservableField);


            if ((dirtyFlags & 0x7L) != 0) {
                if (viewModelObservableField != null) {
                    // read viewModel.observableField.get()
                    viewModelObservableFieldGet = viewModelObservableField.get();
                }
                // If the view model, its field or the field's value is null, all six booleans stay
                // false. Every layout is then set to GONE and every radio button is unchecked.
                if (viewModelObservableFieldGet != null) {
                    // read viewModel.observableField.isVisibleFingerprint()
                    viewModelObservableFieldVisibleFingerprint = viewModelObservableFieldGet.isVisibleFingerprint();
                    // read viewModel.observableField.isCheckedPin()
                    viewModelObservableFieldCheckedPin = viewModelObservableFieldGet.isCheckedPin();
                    // read viewModel.observableField.isCheckedFingerprint()
                    viewModelObservableFieldCheckedFingerprint = viewModelObservableFieldGet.isCheckedFingerprint();
                    // read viewModel.observableField.isVisiblePattern()
                    viewModelObservableFieldVisiblePattern = viewModelObservableFieldGet.isVisiblePattern();
                    // read viewModel.observableField.isCheckedPattern()
                    viewModelObservableFieldCheckedPattern = viewModelObservableFieldGet.isCheckedPattern();
                    // read viewModel.observableField.isVisiblePin()
                    viewModelObservableFieldVisiblePin = viewModelObservableFieldGet.isVisiblePin();
                }
            // These higher bits are set only in the local copy. They record which side of each
            // visibility choice was taken: 0x10 or 0x8 for fingerprint, 0x100 or 0x80 for pattern,
            // 0x40 or 0x20 for pin.
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelObservableFieldVisibleFingerprint) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelObservableFieldVisiblePattern) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelObservableFieldVisiblePin) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }

                // read viewModel.observableField.isCheckedPin() ? true : false
                viewModelObservableFieldCheckedPinAndroidBooleanTrueBooleanFalse = ((viewModelObservableFieldCheckedPin) ? (true) : (false));
                // read viewModel.observableField.isCheckedFingerprint() ? true : false
                viewModelObservableFieldCheckedFingerprintAndroidBooleanTrueBooleanFalse = ((viewModelObservableFieldCheckedFingerprint) ? (true) : (false));
                // read viewModel.observableField.isCheckedPattern() ? true : false
                viewModelObservableFieldCheckedPatternAndroidBooleanTrueBooleanFalse = ((viewModelObservableFieldCheckedPattern) ? (true) : (false));
            // For example, if isVisibleFingerprint() is true the biometric layout gets
            // View.VISIBLE. If it is false the layout gets View.GONE, which also removes it from
            // layout.
            viewModelObservableFieldVisibleFingerprintViewVISIBLEViewGONE = ((viewModelObservableFieldVisibleFingerprint) ? (View.VISIBLE) : (View.GONE));
            viewModelObservableFieldVisiblePatternViewVISIBLEViewGONE = ((viewModelObservableFieldVisiblePattern) ? (View.VISIBLE) : (View.GONE));
            viewModelObservableFieldVisiblePinViewVISIBLEViewGONE = ((viewModelObservableFieldVisiblePin) ? (View.VISIBLE) : (View.GONE));
            }
        }
        // All six views are written in one group because every input shares the single 0x7 mask.
        if ((dirtyFlags & 0x7L) != 0) {

            this.activityDefaultAuthenticatorSettingBiometricLayout.setVisibility(viewModelObservableFieldVisibleFingerprintViewVISIBLEViewGONE);
            this.activityDefaultAuthenticatorSettingPatternLayout.setVisibility(viewModelObservableFieldVisiblePatternViewVISIBLEViewGONE);
            this.activityDefaultAuthenticatorSettingPinLayout.setVisibility(viewModelObservableFieldVisiblePinViewVISIBLEViewGONE);
            // CompoundButtonBindingAdapter.setChecked calls setChecked only when the new value
            // differs from the button's current state, so unchanged buttons do not fire check
            // listeners.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.activityDefaultAuthenticatorSettingRadiobuttonFingerprint, viewModelObservableFieldCheckedFingerprintAndroidBooleanTrueBooleanFalse);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.activityDefaultAuthenticatorSettingRadiobuttonPattern, viewModelObservableFieldCheckedPatternAndroidBooleanTrueBooleanFalse);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.activityDefaultAuthenticatorSettingRadiobuttonPin, viewModelObservableFieldCheckedPinAndroidBooleanTrueBooleanFalse);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
