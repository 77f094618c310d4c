/*
 * Lets a user turn single authenticators (fingerprint, PIN, pattern) on or off, and opens the
 * screen for picking the default one. Identifiers from intent extras select the user record. Each
 * toggle first checks the network and the rule that at least one authenticator stays on, then runs
 * a OnePass registration or deregistration for just that authenticator. A loading dialog shown
 * before the OnePass call is closed when updateView's reload arrives or when the OnePass screen is
 * cancelled. After a refusal or failure, updateView rereads the stored state, so a switch that was
 * flipped early goes back to the saved value.
 */
package com.dalleria.oneaccessex.setting.authenticator;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.dalleria.mfa.constants.MfaError;
import com.dalleria.mfa.constants.UafAuthenticator;
import com.dalleria.oneaccessex.BaseActivity;
import com.dalleria.oneaccessex.R;
import com.dalleria.oneaccessex.constants.IntentExtra;
import com.dalleria.oneaccessex.databinding.ActivityAuthenticatorSettingBinding;
import com.dalleria.oneaccessex.dialog.DialogManager;
import com.dalleria.onepass.client.OnePassClient;
import com.dalleria.onepass.client.OnePassRequest;
import com.dalleria.onepass.client.OnePassSettings;
import com.dalleria.onepass.client.exception.OnePassException;

public class AuthenticatorSettingActivity extends BaseActivity {

    /**
     * These request codes let onActivityResult tell the OnePass flow apart from the
     * default-authenticator screen.
     */
    private static final int REQUEST_CODE_ONEPASS_ACTIVITY = 2;
    private static final int REQUEST_CODE_DEFAULT_AUTHENTICATOR_SETTING = 1;

    private ActivityAuthenticatorSettingBinding authenticatorSettingBinding;
    private AuthenticatorSettingViewModel authenticatorSettingViewModel;

    private String deviceId;

    private OnePassClient onePassClient;
    private String onePassServerUrl;
    private String onePassSiteId;
    private String onePassServiceId;
    String mfaSiteId;
    String mfaServerUrl;
    String userId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled OnePass screen leaves the loading dialog up, so it is closed here and the
        // switches are reloaded; any other result code for this request returns without touching
        // them.
        if (requestCode == REQUEST_CODE_ONEPASS_ACTIVITY) {
            if (resultCode == RESULT_CANCELED) {
                DialogManager.getInstance().dismissLoadingDialog();
                updateView();
            }
            return;
        }

        // The default screen is reread on return whatever its result code, because that screen
        // writes its choice straight to the database and sets no result.
        if (requestCode == REQUEST_CODE_DEFAULT_AUTHENTICATOR_SETTING) {
            updateView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userId = getIntent().getStringExtra(IntentExtra.MFA_USER_ID.name());
        deviceId = getIntent().getStringExtra(IntentExtra.MFA_DEVICE_ID.name());
        mfaServerUrl = getIntent().getStringExtra(IntentExtra.MFA_SERVER_URL.name());
        mfaSiteId = getIntent().getStringExtra(IntentExtra.MFA_SITE_ID.name());
        onePassServerUrl = getIntent().getStringExtra(IntentExtra.ONEPASS_SERVER_URL.name());
        onePassSiteId = getIntent().getStringExtra(IntentExtra.ONEPASS_SITE_ID.name());
        onePassServiceId = getIntent().getStringExtra(IntentExtra.ONEPASS_SERVICE_ID.name());

        authenticatorSettingBinding = DataBindingUtil.setContentView(this, R.layout.activity_authenticator_setting);
        authenticatorSettingBinding.setLifecycleOwner(this);

        // The Application-aware factory is needed because the view model's constructor takes the
        // Application.
        authenticatorSettingViewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(AuthenticatorSettingViewModel.class);
        authenticatorSettingBinding.setViewModel(authenticatorSettingViewModel);

        onePassClient = new OnePassClient();

        // This is the first load; the switches keep their layout defaults until the view model
        // posts a model.
        updateView();
    }

    public void onBackButtonClick(View view) {
        finish();
    }

    public void onClickDefaultAuthSetting(View view) {
        Intent intent = new Intent(this, DefaultAuthenticatorSettingActivity.class);
        intent.putExtra(IntentExtra.MFA_SERVER_URL.name(), mfaServerUrl);
        intent.putExtra(IntentExtra.MFA_USER_ID.name(), userId);
        intent.putExtra(IntentExtra.MFA_SITE_ID.name(), mfaSiteId);
        startActivityForResult(intent, REQUEST_CODE_DEFAULT_AUTHENTICATOR_SETTING);
    }

    /**
     * The value starts at 0, so the first click passes unless less than one second has elapsed
     * since boot.
     */
    long switchLastClickTime = 0;
    public void onClickSwitch(View view) {
        // 클릭 이벤트를 1초 이내 연속 호출 방지
        if ((SystemClock.elapsedRealtime() - switchLastClickTime) < 1000) {
            return;
        }
        switchLastClickTime = SystemClock.elapsedRealtime();

        // Each row layout id maps to its own switch and authenticator; a view with any other id
        // does nothing.
        if (view.getId() == R.id.activity_authenticator_setting_switch_layout_biometric) {
            SwitchCompat switchCompat = findViewById(R.id.activity_authenticator_setting_switch_biometric);
            setCheckedChangeSwitch(switchCompat, UafAuthenticator.FINGERPRINT);
        } else if (view.getId() == R.id.activity_authenticator_setting_switch_layout_pin) {
            SwitchCompat switchCompat = findViewById(R.id.activity_authenticator_setting_switch_pin);
            setCheckedChangeSwitch(switchCompat, UafAuthenticator.PIN);
        } else if (view.getId() == R.id.activity_authenticator_setting_switch_layout_pattern) {
            SwitchCompat switchCompat = findViewById(R.id.activity_authenticator_setting_switch_pattern);
            setCheckedChangeSwitch(switchCompat, UafAuthenticator.PATTERN);
        }
    }

    /**
     * The switch is flipped at once to the state the user asked for, which is isChecked below. The
     * code then either refuses with an alert, whose button reloads the real state, or starts the
     * OnePass request.
     */
    public void setCheckedChangeSwitch(SwitchCompat switchCompat, UafAuthenticator authenticator) {
        boolean isChecked = !switchCompat.isChecked();
        switchCompat.setChecked(isChecked);

        // 네트워크 연결 상태인지 체크를 한다.
        if (!isConnectedNetwork()) {
            // The alert button calls updateView, which resets the flipped switch from the stored
            // data.
            DialogManager.getInstance().showAlertDialog(AuthenticatorSettingActivity.this, null, getString(R.string.alert_dialog_message_network_disconnection),
                    (dialog, which) -> AuthenticatorSettingActivity.this.updateView());

            return;
        }

        // 생채 인증자는 반드시 하나 이상은 켜져 있어야 한다
        AuthenticatorSettingModel model = authenticatorSettingViewModel.observableField.get();

        // Example: if only PIN is on and the PIN row is tapped, isChecked is false and the count
        // is 1, so the request is refused. The count comes from the last loaded snapshot, not from
        // the switch just flipped, and a null model (nothing loaded yet) skips the check.
        if (model != null && model.getEnabledAuthenticatorCount() == 1 && !isChecked) {
            DialogManager.getInstance().showAlertDialog(AuthenticatorSettingActivity.this, getString(R.string.alert_dialog_title_unable_to_disable_authenticator), getString(R.string.alert_dialog_message_unable_to_disable_authenticator),
                    (dialog, which) -> AuthenticatorSettingActivity.this.updateView());

            return;
        }

        // OnePass 화면 구성전 LoadingDialog 를 먼저 표시
        DialogManager.getInstance().showLoadingDialog(this);

        try {
            // Limits OnePass to this one authenticator's AAID and sets this device id before the
            // request is built.
            OnePassSettings.getInstance()
                    .setAllowedAuthenticators(new String[]{authenticator.getAaid()})
                    .setDeviceId(AuthenticatorSettingActivity.this, deviceId);

            // Turning a switch on registers the authenticator; turning it off deregisters it.
            OnePassRequest.Operation operation = isChecked ? OnePassRequest.Operation.REGISTRATION : OnePassRequest.Operation.DEREGISTRATION;
            OnePassRequest request = new OnePassRequest.Builder(OnePassRequest.Method.DEFAULT)
                    .setOperation(operation)
                    .setServerUrl(onePassServerUrl)
                    .setUserId(userId)
                    .setSiteId(onePassSiteId)
                    .setServiceId(onePassServiceId)
                    .setUserVerificationMethods(new String[]{String.valueOf(authenticator.getUserVerification())})
                    .setResponseListener(new AuthenticatorResponseHandler(AuthenticatorSettingActivity.this, authenticator, isChecked, operation, model))
                    .build();

            // The request code passed here is the one onActivityResult checks for the OnePass
            // screen.
            onePassClient.execute(AuthenticatorSettingActivity.this, request, REQUEST_CODE_ONEPASS_ACTIVITY);
        } catch (OnePassException e) {
            // updateView, called from the alert button, also closes the loading dialog shown
            // above.
            DialogManager.getInstance().showAlertDialog(AuthenticatorSettingActivity.this, null, MfaError.UNKNOWN_ERROR.getResultMessage(),
                    (dialog, which) -> AuthenticatorSettingActivity.this.updateView());
        }
    }

    /**
     * LiveData.observe must be called on the main thread, so runOnUiThread lets a caller on any
     * thread start a reload. Each delivered model refreshes the bindings and closes any loading
     * dialog.
     */
    final void updateView() {
        runOnUiThread(() ->
                authenticatorSettingViewModel.getAuthenticatorSetting(mfaServerUrl, userId, mfaSiteId).observe(this, model -> {
                    authenticatorSettingBinding.notifyChange();
                    // 동록이 끝난뒤 로딩 화면 종료
                    DialogManager.getInstance().dismissLoadingDialog();

                    // The view model sets observableField before it posts to the LiveData, so the
                    // field already holds the model delivered here.
                    AuthenticatorSettingModel settingModel = authenticatorSettingViewModel.observableField.get();

                    // If no authenticator is enabled, the screen closes. This includes the case
                    // where no user record was found, which leaves the list null and the count at
                    // 0.
                    if (settingModel != null && settingModel.getEnabledAuthenticatorCount() < 1) {
                        finish();
                    }
                }));
    }
}
