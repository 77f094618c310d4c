/*
 * Shows the tutorial pages in a ViewPager2 with a dot indicator, and a start button that becomes
 * visible only on the last page. A stored preference records whether the tutorial has been
 * confirmed. The first confirmation saves that flag and opens MainActivity, while later visits
 * just close the screen. The indicator is handed the pager in onCreate so it can read the adapter
 * when it later builds its dots.
 */
package com.dalleria.oneaccessex.tutorial;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalleria.oneaccessex.R;
import com.dalleria.oneaccessex.main.MainActivity;

public final class TutorialActivity extends FragmentActivity {
    boolean hasConfirmedTutorial;
    ViewPager2 viewPager;
    Button startButton;
    TutorialViewPagerIndicator tutorialViewPagerIndicator;
    TutorialViewPageChangeCallback tutorialViewPageChangeCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        viewPager = findViewById(R.id.activity_tutorial_viewpager);
        tutorialViewPagerIndicator = findViewById(R.id.activity_tutorial_viewpager_indicator);
        tutorialViewPagerIndicator.setViewPager(viewPager);
        startButton = findViewById(R.id.activity_tutorial_start_button);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false, so a first run keeps the layout's button text and later runs show the
        // confirm text.
        hasConfirmedTutorial = pref.getBoolean(getString(R.string.preference_key_tutorial_confirmation), false);
        if (hasConfirmedTutorial) {
            startButton.setText(R.string.activity_tutorial_button_text_confirm);
        }

        tutorialViewPageChangeCallback = new TutorialViewPageChangeCallback();
        // Registered before the adapter is set, so page selections from the first page onward
        // update both the indicator and the button.
        viewPager.registerOnPageChangeCallback(tutorialViewPageChangeCallback);
        viewPager.setAdapter(new TutorialViewPagerAdapter(this));
    }

    @Override
    public void onBackPressed() {
        // Back steps to the previous page and only leaves the activity from the first page.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the callback registered in onCreate.
        viewPager.unregisterOnPageChangeCallback(tutorialViewPageChangeCallback);
    }

    public void onStartButtonClick(View view) {
        // Only the first confirmation saves the flag and opens MainActivity; both cases then close
        // the tutorial.
        if (!hasConfirmedTutorial) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().
                    putBoolean(getString(R.string.preference_key_tutorial_confirmation), true).
                    apply();
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    private class TutorialViewPageChangeCallback extends ViewPager2.OnPageChangeCallback {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            tutorialViewPagerIndicator.setCurrentItem(position);

            RecyclerView.Adapter adapter = viewPager.getAdapter();
            if (adapter == null) return;
            int count = adapter.getItemCount();
            // With no adapter or no pages, the button's visibility is left unchanged.
            if (count < 1) return;

            // Example: with 4 pages the button is visible only at position 3.
            if (position == count - 1) {
                startButton.setVisibility(View.VISIBLE);
            } else {
                startButton.setVisibility(View.INVISIBLE);
            }
        }
    }
}
