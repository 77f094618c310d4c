/*
 * Reads and writes a user's default authenticator through the MFA database helper. A background
 * load turns the stored default code into three checked flags and the stored authenticator rows
 * into three visible flags. It then stores the model in observableField and posts it to the
 * LiveData returned to the caller. Writing a new default starts the same load at once, so the
 * screen's observer sees the change.
 */
package com.dalleria.oneaccessex.setting.authenticator;

import android.app.Application;

import androidx.databinding.ObservableField;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.dalleria.mfa.constants.UafAuthenticator;
import com.dalleria.mfa.db.MfaDatabaseHelper;
import com.dalleria.mfa.db.entity.MfaUser;
import com.dalleria.mfa.db.entity.MfaUserAuthenticator;

import java.util.concurrent.ExecutionException;

public final class DefaultAuthenticatorSettingViewModel extends AndroidViewModel {

    public final ObservableField<DefaultAuthenticatorSettingModel> observableField = new ObservableField<>();
    /**
     * Every load returns this same instance, so an observer attached once receives each later
     * reload.
     */
    private final MutableLiveData<DefaultAuthenticatorSettingModel> mutableLiveData = new MutableLiveData<>();

    public DefaultAuthenticatorSettingViewModel(Application app) {
        super(app);
    }

    /**
     * DefaultUserVerification 정보 가져오기.
     *
     * @param userId  사용자 아이디.
     * @return DefaultUserVerification 정보 반환.
     */
    MutableLiveData<DefaultAuthenticatorSettingModel> getDefaultUserVerification(String serverUrl, String userId, String siteId) {
        new Thread(() -> {
            DefaultAuthenticatorSettingModel model = new DefaultAuthenticatorSettingModel();

            // When no user record exists, every flag stays false.
            MfaUser user = MfaDatabaseHelper.getInstance().getUser(getApplication(), serverUrl, userId, siteId);
            if (user != null) {
                model.setCheckedFingerprint(user.defaultUserVerification == UafAuthenticator.FINGERPRINT.getUserVerification());
                model.setCheckedPin(user.defaultUserVerification == UafAuthenticator.PIN.getUserVerification());
                model.setCheckedPattern(user.defaultUserVerification == UafAuthenticator.PATTERN.getUserVerification());

                // This lookup uses the loaded user's own fields rather than the method arguments.
                MfaUserAuthenticator[] items = MfaDatabaseHelper.getInstance().getAuthenticators(getApplication(), user.serverUrl, user.id, user.siteId);
                // A null or empty list leaves all visible flags false.
                if (items != null && items.length > 0) {
                    boolean visibleFingerprint = false;
                    boolean visiblePin = false;
                    boolean visiblePattern = false;
                    // If two rows share a type, the later row's enabled flag wins: fingerprint
                    // rows read enabled and then disabled give visibleFingerprint false. Rows of
                    // any other type are ignored.
                    for (MfaUserAuthenticator item : items) {
                        if (item.userVerification == UafAuthenticator.FINGERPRINT.getUserVerification()) {
                            visibleFingerprint = item.enabled;
                        } else if (item.userVerification == UafAuthenticator.PIN.getUserVerification()) {
                            visiblePin = item.enabled;
                        } else if (item.userVerification == UafAuthenticator.PATTERN.getUserVerification()) {
                            visiblePattern = item.enabled;
                        }
                    }
                    model.setVisibleFingerprint(visibleFingerprint);
                    model.setVisiblePin(visiblePin);
                    model.setVisiblePattern(visiblePattern);
                }
            }
            // The field is set before the post, so the observer's notifyChange rebinds with this
            // model already in place.
            observableField.set(model);
            mutableLiveData.postValue(model);
        }).start();

        return mutableLiveData;
    }

    /**
     * DefaultUserVerification 정보 변경.
     *
     * @param serverUrl 서버 url.
     * @param userId    사용자 아이디.
     * @param siteId    사이트 아이디.
     */
    void setDefaultUserVerification(String serverUrl, String userId, String siteId, int userVerification) {
        try {
            // The write runs on the caller's thread, and the reload starts only after the write
            // returns.
            MfaDatabaseHelper.getInstance().setUserDefaultAuthenticator(getApplication(), serverUrl, userId, siteId, userVerification);
            // The returned LiveData is not kept here; the activity's earlier observer on the same
            // instance receives the post.
            getDefaultUserVerification(serverUrl, userId, siteId);

        } catch (ExecutionException | InterruptedException ignore) {
        }
    }
}
