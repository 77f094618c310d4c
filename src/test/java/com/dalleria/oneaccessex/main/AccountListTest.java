package com.dalleria.oneaccessex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalleria.mfa.db.MfaDatabaseHelper;
import com.dalleria.mfa.db.entity.MfaUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ExecutionException;

/**
 * The main screen's account list. MainActivity stops in BaseActivity.onCreate before it builds the
 * list, so the list runs here on a plain activity, the way MainActivity.onCreate sets it up.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountListTest {

    @Test
    public void theListLoadsWhatTheStoreHoldsButTheStoreCannotOpenUnderItsHiddenName() throws Exception {
        // A plain FragmentActivity gives the adapter a context and a main looper without going
        // through BaseActivity.onCreate.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MfaUser user = new MfaUser.Builder().setServerUrl("http://127.0.0.1:1").setUserId("alice").setSiteId("site-1")
                .setDeviceId("device").setDefaultUserVerification(4).build();
        // The MFA layer saves a registered user here; MfaDatabase's name is a hidden "" and Room refuses it.
        ExecutionException refused = assertThrows(ExecutionException.class, () -> MfaDatabaseHelper.getInstance().setUser(activity, user));
        // Room's refusal comes back wrapped: setUser ends in an ExecutionException whose cause is
        // that IllegalArgumentException.
        assertTrue(refused.getCause() instanceof IllegalArgumentException);

        // Stays -1 until the adapter reports its item count, because 0 is a real answer.
        int[] shown = {-1};
        MfaAccountListAdapter adapter = new MfaAccountListAdapter(activity, itemCount -> shown[0] = itemCount);
        // Up to 100 rounds of 20 ms for the load to post its count back to the main looper.
        for (int i = 0; i < 100 && shown[0] < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, shown[0]); // the empty-list view is shown
        assertEquals(0, adapter.getItemCount());

        // A row is a bound layout: its binding stops in the app's DataBinderMapperImpl, whose expected
        // layout tag is a hidden "".
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // View type 1. The message names the layout tag the binding looked for.
        IllegalArgumentException stop = assertThrows(IllegalArgumentException.class, () -> adapter.onCreateViewHolder(list, 1));
        assertEquals("layout/view_mfa_account_list_item_0", stop.getMessage());
    }
}
