/*
 * Opens SettingActivity and finds its preference rows by their title text. It clicks them and
 * checks either the push-deactivation flag in the default SharedPreferences or the next activity
 * started. The second test detaches and reattaches the list's adapter so the rows are bound again.
 * It then checks that the push switch still writes the setting from the bound state.
 */
package com.dalleria.oneaccessex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalleria.oneaccessex.R;
import com.dalleria.oneaccessex.setting.about.LicenseNoticeActivity;
import com.dalleria.oneaccessex.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen: the push switch, the tutorial and the licence notice. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The application resolves the row titles and holds both the preferences and the queue of
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only attached children are searched, so a row that was never laid out is not found. The
     * first row whose title view text equals the string resource wins.
     */
    private View row(RecyclerView list, int title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(android.R.id.title);
            if (text != null && text.getText().toString().equals(app.getString(title))) return list.getChildAt(i);
        }
        // The message names the missing title, so a failure shows which row did not appear.
        throw new AssertionError("no row " + app.getString(title));
    }

    @Test
    public void thePushRowTurnsPushesOffAndTheOtherRowsOpenTheirScreens() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Idling lets the preference fragment fill and lay out its RecyclerView before the rows
        // are searched.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(androidx.preference.R.id.recycler_view);

        // The click goes to the switch layout inside the row, not to the row itself.
        row(list, R.string.activity_setting_title_push_deactivation).findViewById(R.id.preference_setting_push_switch_layout).performClick();
        // The default of false means true can only come from the click having stored it.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.preference_key_push_deactivation), false));

        row(list, R.string.activity_setting_title_tutorial).performClick();
        // Each started intent is taken off the queue, so the next check sees only the licence
        // screen.
        assertEquals(TutorialActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        row(list, R.string.activity_setting_title_license_notice).performClick();
        assertEquals(LicenseNoticeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePushRowStillTurnsPushesBackOnAfterItIsBoundAgain() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(androidx.preference.R.id.recycler_view);

        row(list, R.string.activity_setting_title_push_deactivation).findViewById(R.id.preference_setting_push_switch_layout).performClick();
        // the rows are bound again in new views, as after scrolling
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Removing and setting the adapter again drops the existing view holders, so every row is
        // created and bound anew.
        list.setAdapter(null);
        list.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        row(list, R.string.activity_setting_title_push_deactivation).findViewById(R.id.preference_setting_push_switch_layout).performClick();
        // The default of true means false can only come from the second click, made on the rebound
        // row, writing it back.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.preference_key_push_deactivation), true));
    }
}
