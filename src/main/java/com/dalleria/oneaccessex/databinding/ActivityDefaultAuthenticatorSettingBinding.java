/*
 * Declares the typed binding for the default-authenticator choice layout. It exposes the title
 * frame, three option frames and three radio buttons as final fields and holds the bindable view
 * model. setViewModel and the binding logic come from a concrete subclass. Static inflate helpers
 * go through ViewDataBinding.inflateInternal and bind helpers through ViewDataBinding.bind with
 * R.layout.activity_default_authenticator_setting, returning this type without a cast at the call
 * site; overloads without a component use DataBindingUtil's default component.
 */
package com.dalleria.oneaccessex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalleria.oneaccessex.R;
import com.dalleria.oneaccessex.setting.authenticator.DefaultAuthenticatorSettingViewModel;

public abstract class ActivityDefaultAuthenticatorSettingBinding extends ViewDataBinding {

    @Bindable
    protected DefaultAuthenticatorSettingViewModel mViewModel;
    @NonNull
    public final FrameLayout activityDefaultAuthenticatorSettingBiometricLayout;
    @NonNull
    public final FrameLayout activityDefaultAuthenticatorSettingPatternLayout;
    @NonNull
    public final FrameLayout activityDefaultAuthenticatorSettingPinLayout;
    @NonNull
    public final RadioButton activityDefaultAuthenticatorSettingRadiobuttonFingerprint;
    @NonNull
    public final RadioButton activityDefaultAuthenticatorSettingRadiobuttonPattern;
    @NonNull
    public final RadioButton activityDefaultAuthenticatorSettingRadiobuttonPin;
    @NonNull
    public final FrameLayout activityDefaultAuthenticatorSettingTitleLayout;

    /**
     * Takes views already located by the subclass, in a fixed positional order, and hands the
     * component, root and observed-field count to ViewDataBinding. Four of the views are
     * FrameLayouts and three are RadioButtons, so a reordered argument list would compile yet bind
     * the wrong views.
     */
    protected ActivityDefaultAuthenticatorSettingBinding(Object _bindingComponent, View _root, int _localFieldCount
            , FrameLayout activityDefaultAuthenticatorSettingBiometricLayout,
            FrameLayout activityDefaultAuthenticatorSettingPatternLayout,
            FrameLayout activityDefaultAuthenticatorSettingPinLayout,
            RadioButton activityDefaultAuthenticatorSettingRadiobuttonFingerprint,
            RadioButton activityDefaultAuthenticatorSettingRadiobuttonPattern,
            RadioButton activityDefaultAuthenticatorSettingRadiobuttonPin,
            FrameLayout activityDefaultAuthenticatorSettingTitleLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.activityDefaultAuthenticatorSettingBiometricLayout = activityDefaultAuthenticatorSettingBiometricLayout;
        this.activityDefaultAuthenticatorSettingPatternLayout = activityDefaultAuthenticatorSettingPatternLayout;
        this.activityDefaultAuthenticatorSettingPinLayout = activityDefaultAuthenticatorSettingPinLayout;
        this.activityDefaultAuthenticatorSettingRadiobuttonFingerprint = activityDefaultAuthenticatorSettingRadiobuttonFingerprint;
        this.activityDefaultAuthenticatorSettingRadiobuttonPattern = activityDefaultAuthenticatorSettingRadiobuttonPattern;
        this.activityDefaultAuthenticatorSettingRadiobuttonPin = activityDefaultAuthenticatorSettingRadiobuttonPin;
        this.activityDefaultAuthenticatorSettingTitleLayout = activityDefaultAuthenticatorSettingTitleLayout;
    }

    /**
     * Implementations store the model and schedule a rebind; null is accepted by the signature.
     */
    public abstract void setViewModel(@Nullable DefaultAuthenticatorSettingViewModel viewModel);

    /**
     * Returns the model last passed to setViewModel, or null before any call.
     */
    @Nullable
    public DefaultAuthenticatorSettingViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Inflates into an optional parent, honouring attachToRoot, by delegating to the four-argument
     * form with the default component.
     */
    @NonNull
    public static ActivityDefaultAuthenticatorSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Deprecated form with an explicit component; the cast assumes the binding created for this
     * layout id is of this type.
     */
    @NonNull
    @Deprecated
    public static ActivityDefaultAuthenticatorSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ActivityDefaultAuthenticatorSettingBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_default_authenticator_setting, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent, so the layout root's XML layout params are not applied until the
     * view is added to a container.
     */
    @NonNull
    public static ActivityDefaultAuthenticatorSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Passes a null parent and false for attachToRoot; the caller must add the returned root view
     * to the hierarchy.
     */
    @NonNull
    @Deprecated
    public static ActivityDefaultAuthenticatorSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ActivityDefaultAuthenticatorSettingBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_default_authenticator_setting, null, false, component);
    }

    /**
     * Binds to a view that was already inflated from this layout, with the default component; the
     * result is declared nullable.
     */
    @Nullable
    public static ActivityDefaultAuthenticatorSettingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Deprecated form with an explicit component; the layout id selects which binding class is
     * created for the view.
     */
    @Nullable
    @Deprecated
    public static ActivityDefaultAuthenticatorSettingBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityDefaultAuthenticatorSettingBinding) bind(component, view, R.layout.activity_default_authenticator_setting);
    }
}
