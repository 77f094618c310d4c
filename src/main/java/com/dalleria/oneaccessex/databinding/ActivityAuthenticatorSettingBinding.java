/*
 * Declares the typed binding for the authenticator settings layout: it exposes that layout's views
 * as final fields and holds the bindable view model. A concrete subclass in the same package
 * supplies setViewModel and the code that pushes model values into the views. The static inflate
 * helpers go through ViewDataBinding.inflateInternal and the bind helpers through
 * ViewDataBinding.bind, always with R.layout.activity_authenticator_setting, so callers get this
 * type back without casting. The overloads that take no component fall back to DataBindingUtil's
 * default component.
 */
package com.dalleria.oneaccessex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalleria.oneaccessex.R;
import com.dalleria.oneaccessex.setting.authenticator.AuthenticatorSettingViewModel;

public abstract class ActivityAuthenticatorSettingBinding extends ViewDataBinding {

    @Bindable
    protected AuthenticatorSettingViewModel mViewModel;
    @NonNull
    public final LinearLayout activityAuthenticatorSettingLayoutDefaultAuthenticator;
    @NonNull
    public final SwitchCompat activityAuthenticatorSettingSwitchBiometric;
    @NonNull
    public final TextView activityAuthenticatorSettingSwitchDefaultAuthenticator;
    @NonNull
    public final FrameLayout activityAuthenticatorSettingSwitchLayoutBiometric;
    @NonNull
    public final FrameLayout activityAuthenticatorSettingSwitchLayoutPattern;
    @NonNull
    public final FrameLayout activityAuthenticatorSettingSwitchLayoutPin;
    @NonNull
    public final SwitchCompat activityAuthenticatorSettingSwitchPattern;
    @NonNull
    public final SwitchCompat activityAuthenticatorSettingSwitchPin;
    @NonNull
    public final TextView activityAuthenticatorSettingTextviewAuthenticators;
    @NonNull
    public final TextView activityAuthenticatorSettingTextviewDefaultAuthenticator;
    @NonNull
    public final FrameLayout activityAuthenticatorSettingTitleLayout;

    /**
     * Receives views the subclass has already located and passes the binding component, the root
     * and the count of observed local fields up to ViewDataBinding. The arguments are positional
     * and several share a type, so their order must match the subclass's call exactly or views get
     * swapped silently.
     */
    protected ActivityAuthenticatorSettingBinding(Object _bindingComponent, View _root, int _localFieldCount
            , LinearLayout activityAuthenticatorSettingLayoutDefaultAuthenticator
            , SwitchCompat activityAuthenticatorSettingSwitchBiometric
            , TextView activityAuthenticatorSettingSwitchDefaultAuthenticator
            , FrameLayout activityAuthenticatorSettingSwitchLayoutBiometric
            , FrameLayout activityAuthenticatorSettingSwitchLayoutPattern
            , FrameLayout activityAuthenticatorSettingSwitchLayoutPin
            , SwitchCompat activityAuthenticatorSettingSwitchPattern
            , SwitchCompat activityAuthenticatorSettingSwitchPin
            , TextView activityAuthenticatorSettingTextviewAuthenticators
            , TextView activityAuthenticatorSettingTextviewDefaultAuthenticator
            , FrameLayout activityAuthenticatorSettingTitleLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.activityAuthenticatorSettingLayoutDefaultAuthenticator = activityAuthenticatorSettingLayoutDefaultAuthenticator;
        this.activityAuthenticatorSettingSwitchBiometric = activityAuthenticatorSettingSwitchBiometric;
        this.activityAuthenticatorSettingSwitchDefaultAuthenticator = activityAuthenticatorSettingSwitchDefaultAuthenticator;
        this.activityAuthenticatorSettingSwitchLayoutBiometric = activityAuthenticatorSettingSwitchLayoutBiometric;
        this.activityAuthenticatorSettingSwitchLayoutPattern = activityAuthenticatorSettingSwitchLayoutPattern;
        this.activityAuthenticatorSettingSwitchLayoutPin = activityAuthenticatorSettingSwitchLayoutPin;
        this.activityAuthenticatorSettingSwitchPattern = activityAuthenticatorSettingSwitchPattern;
        this.activityAuthenticatorSettingSwitchPin = activityAuthenticatorSettingSwitchPin;
        this.activityAuthenticatorSettingTextviewAuthenticators = activityAuthenticatorSettingTextviewAuthenticators;
        this.activityAuthenticatorSettingTextviewDefaultAuthenticator = activityAuthenticatorSettingTextviewDefaultAuthenticator;
        this.activityAuthenticatorSettingTitleLayout = activityAuthenticatorSettingTitleLayout;
    }

    /**
     * The shown implementation stores the model, sets a dirty bit and schedules a rebind; null is
     * accepted and makes the next bind show unchecked switches and an empty label.
     */
    public abstract void setViewModel(@Nullable AuthenticatorSettingViewModel viewModel);

    /**
     * Returns the model last passed to setViewModel, or null before any call.
     */
    @Nullable
    public AuthenticatorSettingViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Inflates the layout into an optional parent, with attachToRoot following the usual
     * LayoutInflater rules, by delegating to the four-argument form with the default component.
     */
    @NonNull
    public static ActivityAuthenticatorSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Deprecated form taking an explicit component; the cast assumes the binding created for this
     * layout id is of this type.
     */
    @NonNull
    @Deprecated
    public static ActivityAuthenticatorSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ActivityAuthenticatorSettingBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_authenticator_setting, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent, so the layout root's XML layout params are not applied until the
     * view is added to a container.
     */
    @NonNull
    public static ActivityAuthenticatorSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Passes a null parent and false for attachToRoot; the caller must add the returned root view
     * to the hierarchy itself.
     */
    @NonNull
    @Deprecated
    public static ActivityAuthenticatorSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ActivityAuthenticatorSettingBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_authenticator_setting, null, false, component);
    }

    /**
     * Binds to a view that was already inflated from this layout, using the default component; the
     * result is declared nullable.
     */
    @Nullable
    public static ActivityAuthenticatorSettingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Deprecated form with an explicit component; the layout id tells the binding lookup which
     * binding class to create for the view.
     */
    @Nullable
    @Deprecated
    public static ActivityAuthenticatorSettingBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityAuthenticatorSettingBinding) bind(component, view, R.layout.activity_authenticator_setting);
    }
}
