/*
 * Lets the user choose which authenticator is the default. Its model marks enabled authenticators
 * as visible and the stored default as checked. A tap writes the new default through the view
 * model, which then reloads and posts, and the observer calls notifyChange so the bound layout
 * redraws. The screen sets no result.
 */
package com.dalleria.oneaccessex.setting.authenticator;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.dalleria.mfa.constants.UafAuthenticator;
import com.dalleria.oneaccessex.BaseActivity;
import com.dalleria.oneaccessex.R;
import com.dalleria.oneaccessex.constants.IntentExtra;
import com.dalleria.oneaccessex.databinding.ActivityDefaultAuthenticatorSettingBinding;

public class DefaultAuthenticatorSettingActivity extends BaseActivity {

    private ActivityDefaultAuthenticatorSettingBinding activityDefaultAuthenticatorSettingBinding;
    private DefaultAuthenticatorSettingViewModel defaultAuthenticatorSettingViewModel;

    private String mfaServerUrl;
    private String userId;
    private String mfaSiteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mfaServerUrl = getIntent().getStringExtra(IntentExtra.MFA_SERVER_URL.name());
        userId = getIntent().getStringExtra(IntentExtra.MFA_USER_ID.name());
        mfaSiteId = getIntent().getStringExtra(IntentExtra.MFA_SITE_ID.name());

        defaultAuthenticatorSettingViewModel = new ViewModelProvider(
                this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(DefaultAuthenticatorSettingViewModel.class);
        // The observer is registered before the binding is assigned. LiveData only delivers to an
        // owner that has started, which happens after onCreate returns, so the binding is set by
        // then.
        defaultAuthenticatorSettingViewModel.getDefaultUserVerification(mfaServerUrl, userId, mfaSiteId).observe(this, item -> activityDefaultAuthenticatorSettingBinding.notifyChange());

        activityDefaultAuthenticatorSettingBinding = DataBindingUtil.setContentView(this, R.layout.activity_default_authenticator_setting);
        activityDefaultAuthenticatorSettingBinding.setLifecycleOwner(this);
        activityDefaultAuthenticatorSettingBinding.setViewModel(defaultAuthenticatorSettingViewModel);
    }

    public void onBackButtonClick(View view) {
        finish();
    }

    public void onClickFingerprint(View view) {
        // Tapping the authenticator that is already the default writes the same value again and
        // reloads.
        defaultAuthenticatorSettingViewModel.setDefaultUserVerification(mfaServerUrl, userId, mfaSiteId, UafAuthenticator.FINGERPRINT.getUserVerification());
    }

    public void onClickPin(View view) {
        defaultAuthenticatorSettingViewModel.setDefaultUserVerification(mfaServerUrl, userId, mfaSiteId, UafAuthenticator.PIN.getUserVerification());
    }

    public void onClickPattern(View view) {
        defaultAuthenticatorSettingViewModel.setDefaultUserVerification(mfaServerUrl, userId, mfaSiteId, UafAuthenticator.PATTERN.getUserVerification());
    }
}
