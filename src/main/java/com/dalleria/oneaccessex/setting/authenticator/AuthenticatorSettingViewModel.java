/*
 * Loads a user's authenticator settings from the MFA database on a background thread and publishes
 * the result in two places. An ObservableField holds it for direct reads, and a LiveData tells
 * observers that a fresh load has finished.
 */
package com.dalleria.oneaccessex.setting.authenticator;

import android.app.Application;

import androidx.databinding.ObservableField;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalleria.mfa.db.MfaDatabaseHelper;
import com.dalleria.mfa.db.entity.MfaUser;
import com.dalleria.mfa.db.entity.MfaUserAuthenticator;

import java.util.ArrayList;
import java.util.List;

public final class AuthenticatorSettingViewModel extends AndroidViewModel {

    /**
     * One instance lives as long as the view model; each load posts to it and returns it, so
     * repeated calls feed the same stream.
     */
    private final MutableLiveData<AuthenticatorSettingModel> mutableLiveData = new MutableLiveData<>();
    public final ObservableField<AuthenticatorSettingModel> observableField = new ObservableField<>();

    public AuthenticatorSettingViewModel(Application app) {
        super(app);
    }

    LiveData<AuthenticatorSettingModel> getAuthenticatorSetting(String serverUrl, String userId, String siteId) {
        // A new thread is started on each call, so the database reads stay off the main thread.
        new Thread(() -> {
            AuthenticatorSettingModel homeModel = new AuthenticatorSettingModel(getApplication());

            MfaUser user = MfaDatabaseHelper.getInstance().getUser(getApplication(), serverUrl, userId, siteId);
            // Without a user record the model keeps a null list and a default of 0.
            if (user != null) {
                homeModel.setDefaultUserVerification(user.defaultUserVerification);

                MfaUserAuthenticator[] authenticators = MfaDatabaseHelper.getInstance().getAuthenticators(getApplication(), serverUrl, userId, siteId);
                if (authenticators != null) {
                    List<AuthenticatorEntry> items = new ArrayList<>();
                    for (MfaUserAuthenticator authenticator : authenticators) {
                        // Each stored row becomes an entry carrying its AAID, its verification
                        // code and its enabled flag.
                        items.add(new AuthenticatorEntry(authenticator.aaid, authenticator.userVerification, authenticator.enabled));
                    }
                    homeModel.setAuthenticators(items);
                }
            }
            // The field is set before the post, so observers triggered by the post read the new
            // model from observableField.
            observableField.set(homeModel);
            // postValue is used because this code runs on a worker thread; the value is delivered
            // on the main thread.
            mutableLiveData.postValue(homeModel);
        }).start();

        return mutableLiveData;
    }
}
