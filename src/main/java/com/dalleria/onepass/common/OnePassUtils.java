/*
 * Static helpers shared across the SDK. They cover sorting a JSONArray by a key, applying the SDK
 * typefaces to views, resource lookup, SHA-256 hashing, and copying a ResultReceiver through a
 * Parcel. getDeviceId computes a device identifier once and caches it in the default
 * SharedPreferences through savePreference and loadPreference, which storeDeviceId also writes.
 * recordStartTime and logElapsedTime work as a pair over the static startTimes map, and both do
 * nothing unless OPLoggerManager reports that log writing is enabled.
 */
package com.dalleria.onepass.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.TextView;

import com.dalleria.onepass.client.OPDeregister;
import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;
import com.dalleria.onepass.common.logger.OPLoggerManager;
import com.dalleria.onepass.common.logger.OnePassLog;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.data.OPDataManager;
import com.dalleria.onepass.structs.InfoQRPUSH;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Generic Utility methods */
public class OnePassUtils {
    private static final String LOG_TAG = "RaonUtil";
    /**
     * Preference key under which getDeviceId caches its result and storeDeviceId overwrites it.
     */
    private static final String DEVICE_ID_KEY = "onepass_sdk_deviceid";
    private static final String EMPTY_STRING = "";

    /**
     * Maps a timing key to its start time in milliseconds; created on the first recordStartTime
     * that passes its checks, and entries are removed by logElapsedTime.
     */
    private static HashMap<String,Long> startTimes;

    //utility method for sorting jsonarray by the string value of the given key
    public static JSONArray sortJsonArray(JSONArray array, final String key) {
        OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
        OnePassLogger.i(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING)+array);
        OnePassLogger.i(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING)+key);
        // The objects are copied into a list because JSONArray has no sort of its own; the input
        // array is left as it was and a new array is returned.
        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
        try {
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws if an element is not an object, which sends control to the
                // outer catch and makes the whole method return null.
                jsonValues.add(array.getJSONObject(i));
            }
            Collections.sort(jsonValues, (lhs, rhs) -> {
                String id = null;
                String id2 = null;
                try {
                    id = lhs.getString(key);
                    id2 = rhs.getString(key);
                } catch (JSONException e) {
                    OnePassLogger.e(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING)+e.getMessage());
                    OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
                    // When either object lacks the key, the comparator answers -1 whatever the
                    // argument order, so such elements get no consistent place in the result.
                    return -1;
                }

                OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
                // Comparison is String.compareTo, so it is case-sensitive and lexicographic:
                // values "10", "9", "2" sort as "10", "2", "9".
                return id.compareTo(id2);

            });

        } catch(JSONException e){
            OnePassLogger.e(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING)+e.getMessage());
            OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
            return null;
        }


        OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
        return new JSONArray(jsonValues);
    }

    public static void applyFont(TextView textView, boolean isNormalFont) {
        OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));

        // The normal or the bold face is chosen from OPDataManager; any exception it throws is
        // logged and treated as no typeface.
        Typeface typeface = null;
        try {
            if ( isNormalFont )
                typeface = OPDataManager.getFontNormal();
            else
                typeface = OPDataManager.getFontBold();

        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING)+e.getMessage());
        }

        // With no typeface the view is left unchanged. A null textView is also skipped silently.
        if ( typeface == null ) {
            OnePassLogger.w(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
            OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
            return;
        }

        if ( textView != null ) {
            textView.setTypeface(typeface);
        }

        OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
    }

    public static int getResourceId(String resourceType, String resourceName, Context context) {
        // Resources.getIdentifier looks the name up in this app's package and returns 0 when no
        // such resource exists.
        return context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
    }

    public static byte[] sha256(byte[] data) {
        OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));

        byte[] hash = null;

        // If getInstance or digest throws, the error is logged and null is returned, so callers
        // must check the result before using it.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            hash = digest.digest(data);
        }
        catch (Exception e) {
            OnePassLogger.e(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING)+e.getMessage());
        }

        OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
        return hash;
    }

    public static void storeDeviceId(String deviceId, Context context) {
        OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
        OnePassLogger.i(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING)+deviceId);

        // Overwrites whatever getDeviceId cached earlier; later getDeviceId calls return this
        // value unchanged.
        savePreference(DEVICE_ID_KEY, deviceId, context);

        OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
    }

    public static String getDeviceId(Context context) {
        OnePassLogger.d(LOG_TAG,InfoQRPUSH.decodeText(EMPTY_STRING), OPDeregister.decodeString(EMPTY_STRING));

        String deviceId = null;

        // loadPreference falls back to EMPTY_STRING when nothing is stored, so the cached value is
        // used only when it is present and non-empty.
        deviceId = loadPreference(DEVICE_ID_KEY, context);
        if (deviceId != null && !deviceId.isEmpty()) {
            OnePassLogger.d(LOG_TAG,InfoQRPUSH.decodeText(EMPTY_STRING), OPDeregister.decodeString(EMPTY_STRING));
            OnePassLog.d(InfoQRPUSH.decodeText(EMPTY_STRING));
            OnePassLog.d(OPDeregister.decodeString(EMPTY_STRING)+deviceId+InfoQRPUSH.decodeText(EMPTY_STRING));
            return deviceId;
        }

        UUID tempDeviceId = null;

        try {
            // The identifier is read from a Settings.Secure entry. A SecurityException from this
            // read or from the branch below falls back to a random UUID.
            final String androidID = Settings.Secure.getString(context.getContentResolver(), OPDeregister.decodeString(EMPTY_STRING));

            if (!InfoQRPUSH.decodeText(EMPTY_STRING).equals(androidID)) {
                // nameUUIDFromBytes builds a name-based UUID, so the same settings value always
                // yields the same UUID; the randomUUID branches give a new value each time the id
                // is rebuilt.
                tempDeviceId = UUID.nameUUIDFromBytes(androidID.getBytes(StandardCharsets.UTF_8));
            } else {
                tempDeviceId = UUID.randomUUID();
            }
        } catch (SecurityException e) {
            OnePassLogger.e(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING)+e.getMessage());
            OnePassLog.d(OPDeregister.decodeString(EMPTY_STRING));
            OnePassLog.d(InfoQRPUSH.decodeText(EMPTY_STRING)+e.getMessage());

            tempDeviceId = UUID.randomUUID();
        }

        // The UUID string is joined with the package name before hashing, so apps on the same
        // device derive different ids from the same settings value.
        byte[] deviceIdBytes = tempDeviceId.toString().concat(context.getPackageName()).getBytes();
        byte[] hashedDeviceId = sha256(deviceIdBytes);

        // The 32-byte SHA-256 digest is Base64URL-encoded; if hashing failed, the plain UUID
        // string is encoded instead, which gives a longer id in a different form.
        if (hashedDeviceId != null && hashedDeviceId.length > 0) {
            deviceId = Base64URLHelper.encodeToString(hashedDeviceId);
        } else {
            deviceId = Base64URLHelper.encodeToString(tempDeviceId.toString().getBytes());
        }

        // Caching makes later calls return this value even though the random branches would
        // produce a new one on each fresh computation.
        savePreference(DEVICE_ID_KEY, deviceId, context);

        return deviceId;
    }

    public static ResultReceiver copyResultReceiver(ResultReceiver from) {
        OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));

        // The receiver is written to a Parcel and read back through ResultReceiver.CREATOR. The
        // copy is therefore a plain ResultReceiver built from what writeToParcel wrote, not an
        // instance of any subclass of from.
        Parcel parcel = Parcel.obtain();
        from.writeToParcel(parcel, 0);
        // The write leaves the read position at the end, so it is rewound to 0 before
        // createFromParcel reads from the start.
        parcel.setDataPosition(0);
        ResultReceiver copy = ResultReceiver.CREATOR.createFromParcel(parcel);
        // The Parcel is recycled only after the copy has been built from it.
        parcel.recycle();

        OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
        return copy;
    }

    public static boolean isValidText(String input) {
        OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));

        // Null and empty input are rejected before any content check and fall through to return
        // false.
        if(!TextUtils.isEmpty(input)) {
            OnePassLogger.i(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING)+input);
            if( input.contains(EMPTY_STRING)) {
                OnePassLogger.i(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
                OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
                return true;
            }
        }
        OnePassLogger.i(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
        OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
        return false;
    }

    public static void recordStartTime(String key) {

        OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));

        // Timing is skipped entirely when log writing is off, so no entry is stored and a matching
        // logElapsedTime also returns early.
        if ( !OPLoggerManager.GetIsWritableLog() )
        {
            OnePassLogger.i(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
            OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
            return;
        }

        if ( key == null || key.isEmpty() == true) {
            OnePassLogger.w(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
            OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
            return;
        }

        OnePassLogger.i(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING)+key);

        if ( startTimes == null)
            startTimes = new HashMap<>();

        OnePassLogger.i(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING),
                String.format(InfoQRPUSH.decodeText(EMPTY_STRING), key));

        long startTime = System.currentTimeMillis();

        // Recording the same key again overwrites the earlier start time, so only the latest start
        // is measured.
        startTimes.put(key,startTime);

        OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
    }

    public static void logElapsedTime(String key) {
        OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
        if ( !OPLoggerManager.GetIsWritableLog() )
        {
            OnePassLogger.i(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
            OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
            return;
        }

        // A call made before any recordStartTime has succeeded finds startTimes still null and
        // returns with only a warning.
        if ( startTimes == null || key == null || key.isEmpty() == true ) {
            OnePassLogger.w(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
            OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
            return;
        }

        Long startTime = startTimes.get(key);

        if ( startTime == null ) {
            OnePassLogger.w(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
            OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
            return;
        }

        long now = System.currentTimeMillis();
        long start = startTime.longValue();
        // The millisecond difference is divided as a double to give seconds with a fraction:
        // starting at 1000 and ending at 3500 gives 2.5.
        double elapsed = (now -start) / (double)1000;

        OnePassLogger.i(LOG_TAG,InfoQRPUSH.decodeText(EMPTY_STRING),
                String.format(OPDeregister.decodeString(EMPTY_STRING),key,String.format(OPDeregister.decodeString(EMPTY_STRING),elapsed)));

        // The entry is removed after logging, so each recordStartTime pairs with one
        // logElapsedTime; a second call with the same key finds no start time.
        startTimes.remove(key);

        OnePassLogger.d(LOG_TAG,InfoQRPUSH.decodeText(EMPTY_STRING),OPDeregister.decodeString(EMPTY_STRING));
    }

    private static void savePreference(String key, String value, Context context) {
        OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
        OnePassLogger.i(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING)+key);
        OnePassLogger.i(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING)+value);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(key, value);
        // commit() writes synchronously, so the value is stored before the method returns; its
        // boolean result is ignored.
        editor.commit();

        OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
    }

    private static String loadPreference(String key, Context context) {
        OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
        OnePassLogger.i(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING)+key);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String value = EMPTY_STRING;

        // Checking contains first means an absent key yields EMPTY_STRING instead of reaching
        // getString.
        if (prefs.contains(key)) {
            value = prefs.getString(key, EMPTY_STRING);
        }

        OnePassLogger.i(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING)+value);

        OnePassLogger.d(LOG_TAG,OPDeregister.decodeString(EMPTY_STRING), InfoQRPUSH.decodeText(EMPTY_STRING));
        return value;
    }

    /**
     * Each of these three helpers returns its argument unchanged.
     */
    public static String decodeString(String s) {
        return s;
    }

    public static String decryptString(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
