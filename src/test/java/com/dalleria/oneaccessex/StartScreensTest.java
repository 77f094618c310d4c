/*
 * The launcher intent resolves to SplashActivity, which after a delayed post finishes and starts
 * the next screen. That screen depends on the tutorial-confirmation preference. The first test
 * takes the unset path into the tutorial and presses its start button. The second sets the
 * preference first, goes to the main screen, and checks where its creation stops.
 */
package com.dalleria.oneaccessex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.dalleria.oneaccessex.main.MainActivity;
import com.dalleria.oneaccessex.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The start: the launcher's splash, then the tutorial on a first run or the main screen later. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    /**
     * Robolectric gives each test a fresh application, so the preferences start empty and the
     * first test sees a first run.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextScreenAfterTheSplash() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Nothing starts during setup; the next screen waits for the splash's delayed post.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the splash's delayed post
        assertTrue(splash.isFinishing());
        // getNextStartedActivity takes the intent off the queue, so a later call sees only screens
        // started after this one.
        return shadowOf(app).getNextStartedActivity();
    }

    private boolean tutorialConfirmed() {
        // The default of false counts a missing preference as not confirmed.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.preference_key_tutorial_confirmation), false);
    }

    @Test
    public void aFirstRunOpensTheTutorialWhoseStartButtonRemembersItAndOpensTheMainScreen() {
        Intent tutorial = nextScreenAfterTheSplash();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());

        // The controller stops before visible, so the window is not yet attached; attaching it is
        // tried separately below.
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class, tutorial).create().start().resume();
        TutorialActivity activity = controller.get();
        ViewPager2 pages = activity.findViewById(R.id.activity_tutorial_viewpager);
        assertEquals(3, pages.getAdapter().getItemCount());
        // The dot indicator's colours are hidden strings: attaching the window stops in
        // TutorialViewPagerIndicator.onAttachedToWindow at Color.parseColor("").
        assertThrows(StringIndexOutOfBoundsException.class, controller::visible);

        // The click must store the confirmation, start the main screen and finish the tutorial, as
        // the three checks below show.
        activity.findViewById(R.id.activity_tutorial_start_button).performClick();
        assertTrue(tutorialConfirmed());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterRunsOpenTheMainScreenWhichStopsAtTheHiddenConnectivityServiceName() {
        // commit writes synchronously, so the splash reads true when it chooses the next screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.preference_key_tutorial_confirmation), true).commit();
        Intent main = nextScreenAfterTheSplash();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // BaseActivity.onCreate asks getSystemService("") for the ConnectivityManager and gets null.
        NullPointerException stop = assertThrows(NullPointerException.class, () -> Robolectric.buildActivity(MainActivity.class, main).create());
        // The top stack frame shows the NullPointerException is thrown in BaseActivity.onCreate
        // itself, not in code it calls.
        assertEquals(BaseActivity.class.getName() + ".onCreate",
                stop.getStackTrace()[0].getClassName() + "." + stop.getStackTrace()[0].getMethodName());
    }
}
