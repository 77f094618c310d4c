/*
 * Shows the settings screen. The layout supplies a container, SettingFragment fills it with
 * preferences inflated from preferences_setting, and the back button closes the activity.
 */
package com.dalleria.oneaccessex.setting;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.dalleria.oneaccessex.R;

/**
 * 설정 화면: 푸시 알림 끄기(PushPreference), 튜토리얼 다시 보기, 오픈소스 라이선스 고지.
 */
public final class SettingActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_setting_preference_container, new SettingFragment())
                    .commit();
        }
    }

    /**
     * Public with a single View parameter, the form a layout's android:onClick handler needs.
     */
    public void onBackButtonClick(View view) {
        finish();
    }

    public static final class SettingFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences_setting, rootKey);
        }
    }
}
