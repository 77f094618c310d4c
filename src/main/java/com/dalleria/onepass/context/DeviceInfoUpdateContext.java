/*
 * Builds the device-information request body: push id, device id, Bluetooth device name, model and
 * calling package, plus fixed command, OS and SDK fields. Values are gathered from the Context and
 * OPDataManager in the constructor, or again in init. The object is then serialized with Gson
 * either as a string or as a JSON tree.
 */
package com.dalleria.onepass.context;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.priretec.fido.uaf.exception.InvalidException;
import com.google.gson.GsonBuilder;
import com.dalleria.onepass.client.fido.uaf.messages.GetUAFRequest;
import com.dalleria.onepass.common.constants.OnePassServerProtocol;
import com.dalleria.onepass.data.OPDataManager;

public class DeviceInfoUpdateContext implements OnePassServerProtocol {

    private final String command = "";
    private String pushId;
    private String deviceMac;
    private String deviceNm;
    /**
     * Read once from Build.MODEL when the object is created.
     */
    private final String deviceModel = Build.MODEL;
    private final String osKind = "";
    private final String sdkVersion = "";
    private String packageNm;

    public DeviceInfoUpdateContext(Context context, String pushId) {
        this.pushId = pushId;

        this.deviceMac = OPDataManager.getDeviceID(context);

        // The adapter name is read only when a Bluetooth adapter exists and the permission named
        // by GetUAFRequest.unscrambleText is granted. Otherwise deviceNm stays as it was, and
        // while it is null it is omitted from the JSON.
        if (BluetoothAdapter.getDefaultAdapter() != null && ActivityCompat.checkSelfPermission(context, GetUAFRequest.unscrambleText("")) == PackageManager.PERMISSION_GRANTED) {
            deviceNm   = BluetoothAdapter.getDefaultAdapter().getName();
        }

        this.packageNm = OPDataManager.getCallingPackageName();
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    /**
     * Refreshes the device id, Bluetooth name and package as the constructor does, but clears
     * pushId, so call setPushId after init when a push id must be sent. A deviceNm from an earlier
     * read is kept if the permission check now fails.
     */
    public void init(Context context) {
        this.deviceMac = OPDataManager.getDeviceID(context);
        if (BluetoothAdapter.getDefaultAdapter() != null && ActivityCompat.checkSelfPermission(context, InvalidException.decodeText("")) == PackageManager.PERMISSION_GRANTED) {
            deviceNm   = BluetoothAdapter.getDefaultAdapter().getName();
        }

        pushId = null;

        this.packageNm = OPDataManager.getCallingPackageName();
    }

    public String toJson() {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }

    /**
     * Returns a Gson JsonElement typed as Object, so it can be embedded in a larger request
     * without re-parsing a string.
     */
    public Object getObject() {
        return new GsonBuilder().disableHtmlEscaping().create().toJsonTree(this);
    }
}
