/*
 * Shows the splash layout for one second, then reads a stored tutorial preference to pick the next
 * activity and finishes itself.
 */
package com.dalleria.oneaccessex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.preference.PreferenceManager;

import com.dalleria.oneaccessex.main.MainActivity;
import com.dalleria.oneaccessex.tutorial.TutorialActivity;

/**
 * 스플래시 화면을 잠시 보여준 뒤
 * 튜토리얼 확인 여부에 따라 메인 또는 튜토리얼 화면으로 이동하는 Activity
 */
public final class SplashActivity extends Activity {

    /**
     * Time in milliseconds: 1000 is a one-second splash.
     */
    private static final int splashDelayMillis = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The Handler is created in onCreate, so the delayed runnable runs on the thread that
        // calls onCreate.
        new Handler().postDelayed(() -> {
            openNextScreen();
        }, splashDelayMillis);
    }

    private void openNextScreen() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false when the key has never been written, so the first launch opens the
        // tutorial.
        boolean isUserCheckedPreference = sharedPreferences.getBoolean(getString(R.string.preference_key_tutorial_confirmation), false);

        if (isUserCheckedPreference == true) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, TutorialActivity.class));
        }
        // Finishing removes the splash from the back stack, so Back does not return to it.
        finish();
    }
}
