package com.dalleria.onepass.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalleria.onepass.common.OnePassUtils;
import com.dalleria.onepass.data.OPDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * The device info update message (OnePassManager.sendDeviceInfoUpdate) carries the device ID kept by
 * OnePassUtils. A device ID is only had once stored (OnePassManager.initSdk): without one,
 * OnePassUtils.getDeviceId reads Settings.Secure under a hidden "" name, gets null and fails on it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUpdateContextTest {

    @Test
    public void updateMessageCarriesStoredDeviceIdAndPushId() {
        Context context = RuntimeEnvironment.getApplication();
        OnePassUtils.storeDeviceId("device-1", context);
        OPDataManager.setCallingPackageName("com.example.rp");

        DeviceInfoUpdateContext update = new DeviceInfoUpdateContext(context, "push-1");
        JsonObject json = JsonParser.parseString(update.toJson()).getAsJsonObject();

        assertEquals("device-1", json.get("deviceMac").getAsString());
        assertEquals("push-1", json.get("pushId").getAsString());
        assertEquals("com.example.rp", json.get("packageNm").getAsString());

        update.init(context);
        assertFalse(JsonParser.parseString(update.toJson()).getAsJsonObject().has("pushId"));
    }

    /** A device without Bluetooth still builds the message, with no device name, when the permission is granted. */
    @Test
    public void aDeviceWithoutBluetoothSendsNoDeviceName() {
        Context context = RuntimeEnvironment.getApplication();
        OnePassUtils.storeDeviceId("device-1", context);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("");
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);

        DeviceInfoUpdateContext update = new DeviceInfoUpdateContext(context, "push-1");
        update.init(context);
        assertFalse(JsonParser.parseString(update.toJson()).getAsJsonObject().has("deviceNm"));
    }
}
