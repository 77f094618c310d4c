/*
 * Shows the MFA sign-in history for the user, site and device named in the launching intent.
 * onCreate creates the view model, binds the layout to it and attaches the list adapter, then
 * requests the history once. A loading dialog stays up until the returned LiveData emits. Each
 * emission hands the records to the adapter and shows or hides a message that explains an empty
 * list.
 */
package com.dalleria.oneaccessex.history;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalleria.oneaccessex.BaseActivity;
import com.dalleria.oneaccessex.R;
import com.dalleria.oneaccessex.constants.IntentExtra;
import com.dalleria.oneaccessex.databinding.ActivityMfaAccountHistoryBinding;
import com.dalleria.oneaccessex.dialog.DialogManager;

import java.util.List;

public class MfaAccountHistoryActivity extends BaseActivity {

    private ActivityMfaAccountHistoryBinding mfaAccountHistoryBinding;
    private MfaAccountHistoryViewModel mfaAccountHistoryViewModel;

    private String userId;
    private String siteId;
    private String deviceId;
    private String mfaServerUrl;

    private MfaAccountHistoryAdapter mfaAccountHistoryAdapter;

    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);

        userId = getIntent().getStringExtra(IntentExtra.MFA_USER_ID.name());
        siteId = getIntent().getStringExtra(IntentExtra.MFA_SITE_ID.name());
        deviceId = getIntent().getStringExtra(IntentExtra.MFA_DEVICE_ID.name());
        mfaServerUrl = getIntent().getStringExtra(IntentExtra.MFA_SERVER_URL.name());

        // The Application-aware factory is needed because the view model's constructor takes an
        // Application, and the provider keeps that instance across configuration changes.
        mfaAccountHistoryViewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(MfaAccountHistoryViewModel.class);

        mfaAccountHistoryBinding = DataBindingUtil.setContentView(this, R.layout.activity_mfa_account_history);
        mfaAccountHistoryBinding.setLifecycleOwner(this);
        mfaAccountHistoryBinding.setViewModel(mfaAccountHistoryViewModel);

        // The adapter has to exist before updateHistoryInfo and any connectivity callback run,
        // since both call into it without a null check.
        mfaAccountHistoryAdapter = new MfaAccountHistoryAdapter();
        mfaAccountHistoryBinding.mfaAccountHistoryRecyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mfaAccountHistoryBinding.mfaAccountHistoryRecyclerview.setAdapter(mfaAccountHistoryAdapter);

        updateHistoryInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkNetworkConnection();
    }

    @Override
    protected void onChangeNetworkStatus(boolean isConnected) {
        super.onChangeNetworkStatus(isConnected);
        mfaAccountHistoryAdapter.setNetworkConnectionStatus(isConnected);
    }

    private void updateHistoryInfo() {
        // The dialog is dismissed only inside the observer, so it stays up until the view model
        // posts a model, which it also does on failure.
        DialogManager.getInstance().showLoadingDialog(this);
        final LiveData<MfaAccountHistoryModel> mfaAccountHistoryModelLiveData = mfaAccountHistoryViewModel.getMfaAccountHistory(mfaServerUrl, userId, siteId, deviceId);
        // The observer is tied to this activity's lifecycle, and because LiveData keeps its last
        // value, an observer added after recreation receives that value once active.
        mfaAccountHistoryModelLiveData.observe(this, (mfaAccountHistoryModel) -> {
            DialogManager.getInstance().dismissLoadingDialog();
            mfaAccountHistoryBinding.activityMfaAccountHistorySiteIconImageview.setVisibility(View.VISIBLE);
            List<MfaAccountHistoryModel.AccountHistory> accountHistories = mfaAccountHistoryModel.getAccountHistories();
            mfaAccountHistoryAdapter.setAccountHistoryList(accountHistories);
            // A null list comes from a failed request and an empty one from a successful request
            // without records, but the message wording depends only on current connectivity.
            if(accountHistories == null || accountHistories.size() < 1) {
                mfaAccountHistoryBinding.mfaAccountHistoryTextviewMessage.setVisibility(View.VISIBLE);

                if(isConnectedNetwork())
                    mfaAccountHistoryBinding.mfaAccountHistoryTextviewMessage.setText(R.string.activity_mfa_account_history_no_records);
                else
                    mfaAccountHistoryBinding.mfaAccountHistoryTextviewMessage.setText(R.string.activity_mfa_account_history_unavailable_network);

            } else {
                mfaAccountHistoryBinding.mfaAccountHistoryTextviewMessage.setVisibility(View.GONE);
            }
        });
    }

    public void onBackButtonClick(View view) {
        finish();
    }
}
