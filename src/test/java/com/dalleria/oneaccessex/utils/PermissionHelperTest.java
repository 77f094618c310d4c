/*
 * Uses Robolectric to check that PermissionHelper reports a camera request's outcome through its
 * callback only once an answer arrives. Denied, granted and empty answers map to false, true and
 * false. When the permission is already held, the helper answers at once.
 */
package com.dalleria.oneaccessex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.dalleria.oneaccessex.OneAccessExApplication;
import com.dalleria.oneaccessex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The camera permission that the QR scan asks for before it opens the scanner. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    private final String[] camera = {Manifest.permission.CAMERA};
    /**
     * Boxed so that null means the callback has not run yet.
     */
    private Boolean result;

    @Test
    public void theScanWaitsForTheUserAndOnlyAnAllowAnswerLetsItGoOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the app's own Application and resources are the ones loaded
        assertEquals(OneAccessExApplication.class, RuntimeEnvironment.getApplication().getClass());
        assertEquals("OK", activity.getString(R.string.alert_dialog_button_text_ok));

        PermissionHelper helper = new PermissionHelper();
        helper.requestPermissions(activity, camera, granted -> result = granted);
        // Without a stored grant, requesting does not call back until an answer is delivered.
        assertNull(result);
        // The same helper is fed several answers in a row; each one overwrites result.
        helper.onRequestPermissionsResult(8, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(false, result);
        helper.onRequestPermissionsResult(8, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(true, result);
        // an interrupted request comes back with no results: nothing was granted
        helper.onRequestPermissionsResult(8, new int[0]);
        assertEquals(false, result);

        // Reset so the next assertion proves the callback ran again.
        result = null;
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        helper.requestPermissions(activity, camera, granted -> result = granted);
        // With the permission already granted, requestPermissions calls back synchronously without
        // any answer being fed.
        assertEquals(true, result);
    }
}
