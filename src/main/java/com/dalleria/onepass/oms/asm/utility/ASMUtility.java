/*
 * Supplies static helpers for an authenticator layer: it hashes the app's signing certificate into
 * byte identifiers, hashes merged inputs into an access token, decrypts data under a wrap key with
 * a fixed IV, and builds a persistent device identifier. Device data flows from telephony and
 * Settings.Secure through getImei, GetSimSerial, getDeviceUUID and getDeviceID. Each of these
 * caches its result in the app's default SharedPreferences through writePreference, and reads it
 * back through readPreference, so later calls return the stored text instead of querying the
 * system again. GetRealWrapKey uses the IMEI text as key material when it is usable and otherwise
 * falls back to the device ID.
 */
package com.dalleria.onepass.oms.asm.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.dalleria.oms.OMSManager;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.context.FailAuthContext;
import com.dalleria.onepass.oms.auth.storage.PayloadRecord;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.ByteHelper;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ASMUtility {

    private final static String TAG = "ASMUtility";
    /**
     * Preference keys for the cached values. Later calls return the text stored under a key as it
     * is, so renaming a key orphans the old entry and forces a fresh derivation.
     */
    private final static String deviceIdKey = "onepass_sdk_deviceid";
    private final static String androidIdKey = "onepass_sdk_androidid";
    private final static String simSerialKey = "onepass_sdk_simserail";
    private final static String sdkImeiKey = "onepass_sdk_imei";

    /**
     * Only read in this class; getImei checks it before the SDK's own cached IMEI.
     */
    private final static String omsImeiKey = "onepass_oms_imei";

    private static boolean initialized = false;

    /**
     * Returns null rather than throwing when hashing fails, so callers must null-check the token.
     */
    public static byte[] generateKHAccessToken(byte[] appId, byte[] asmToken, byte[] personaId, byte[] callerId) {

        OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
        byte[] ret = null;
        // The four arrays go to ByteHelper.mergeMultipleByteArray, and only the merged result is
        // hashed.
        byte[] mergedValue = ByteHelper.mergeMultipleByteArray(appId, asmToken, personaId, callerId);

        try {
            ret = hashWithSHA256(mergedValue);
        } catch (AuthException e) {
            OnePassLogger.e(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString("")+e.getMessage());
        }
        OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));


        return ret;
    }

    /**
     * Resolves this app's uid, takes the first package registered for that uid, parses its first
     * signing certificate and returns a digest of the encoded certificate. Every failure path
     * returns null.
     */
    public static byte[] getCallerID(Context context) {
        OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));

        int uid;

        PackageManager pm = context.getPackageManager();

        try {

            String packageName = context.getPackageName();
            uid = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA).uid;
        } catch (PackageManager.NameNotFoundException e) {
            OnePassLogger.e(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString("")+e.getMessage());
            OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
            return null;
        }

        // getPackagesForUid can return null, which is reported as a null caller ID.
        String[] packages = pm.getPackagesForUid(uid);

        if (packages == null) {
            OnePassLogger.w(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
            OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
            return null;
        }

        try {
            // Only the first package and the first signature are used. An empty signatures array
            // throws inside the try and so yields null.
            PackageInfo packageInfo = pm.getPackageInfo(packages[0], PackageManager.GET_SIGNATURES);
            byte[] certByte = packageInfo.signatures[0].toByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream(certByte);
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance(FailAuthContext.xorDecode("")).generateCertificate(bais);

            // The digest algorithm comes from a decoded constant. An unknown name throws
            // NoSuchAlgorithmException, which the broad catch turns into null.
            MessageDigest md = MessageDigest.getInstance(PayloadRecord.decodeString(""));
            OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
            return md.digest(cert.getEncoded());

        } catch (Exception e) {
            OnePassLogger.e(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString("")+e.getMessage());
            OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
            return null;
        }
    }

    /**
     * Runs the same steps as getCallerID but takes an Activity, so for the same app both return
     * the same digest.
     */
    public static byte[] getASMFacetID(Activity activity) {
        OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));

        int uid;

        PackageManager pm = activity.getPackageManager();

        try {
            uid = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).uid;
        } catch (PackageManager.NameNotFoundException e) {
            OnePassLogger.e(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString("")+e.getMessage());
            OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
            return null;
        }

        String[] packages = pm.getPackagesForUid(uid);

        if (packages == null) {
            OnePassLogger.w(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
            OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
            return null;
        }

        try {
            PackageInfo packageInfo = pm.getPackageInfo(packages[0], PackageManager.GET_SIGNATURES);
            byte[] certByte = packageInfo.signatures[0].toByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream(certByte);
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance(FailAuthContext.xorDecode("")).generateCertificate(bais);
            MessageDigest md = MessageDigest.getInstance(PayloadRecord.decodeString(""));
            OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
            return md.digest(cert.getEncoded());

        } catch (Exception e) {
            OnePassLogger.e(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString("")+e.getMessage());
            OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
            return null;
        }
    }

    /**
     * The context is not used; the result is the bytes of a fixed decoded string in the platform
     * default charset.
     */
    public static byte[] getPersonaId(Context context) {

        return FailAuthContext.xorDecode("").getBytes();
    }

    /**
     * Loads a class by a decoded name, creates it through its no-argument constructor and invokes
     * a named method with (challenge, facetId). Any exception, including a missing class or
     * method, gives null.
     */
    public static String getNewFinalChallengeParmas(String challenge, String facetId) {
        OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
        Object finalChallengeparams = null;
        try {
            Class<?> clazz = Class.forName(FailAuthContext.xorDecode(""));
            if (clazz == null) {
                OnePassLogger.w(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));
                OnePassLogger.d(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));
                return null;
            }

            Object instance = clazz.newInstance();

            if (instance == null) {
                OnePassLogger.w(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));
                OnePassLogger.d(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));
                return null;
            }

            // getMethod finds only a public method whose parameters are exactly two Strings;
            // otherwise NoSuchMethodException reaches the catch.
            Method method = instance.getClass().getMethod(PayloadRecord.decodeString(""), String.class, String.class);

            if (method == null) {
                OnePassLogger.w(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
                OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
                return null;
            }

            finalChallengeparams = method.invoke(instance, challenge, facetId);

            OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));

            // The cast sits inside the try, so a non-String result throws ClassCastException and
            // the method returns null.
            return (String) finalChallengeparams;
        } catch (Exception e) {
            OnePassLogger.e(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString("")+e.getMessage());
            OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
        }

        return (String) finalChallengeparams;
    }

    /**
     * Looks up a resource ID by name and type in this app's package. For example, ("app_name",
     * "string", ctx) gives the ID of R.string.app_name, and an unknown name gives 0.
     */
    public static int getResourceID(final String name, final String simpleClassName, final Context ctx) {
        final String packageName = ctx.getPackageName();
        return ctx.getResources().getIdentifier(name, simpleClassName, packageName);
    }

    /**
     * The algorithm name comes from a decoded constant. If the provider lacks it, the
     * NoSuchAlgorithmException is rethrown as AuthException.
     */
    public static byte[] hashWithSHA256(byte[] mergedValue) throws AuthException {

        OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));

        try {
            MessageDigest md = MessageDigest.getInstance(FailAuthContext.xorDecode(""));
            md.update(mergedValue);
            byte[] ret = md.digest();
            OnePassLogger.d(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));
            return ret;
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode("") +e.getMessage());
            OnePassLogger.d(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));
            throw new AuthException(PayloadRecord.decodeString(""));
        }
    }

    public static byte[] decryptwithWrapKey(byte[] tempWrapKey, byte[] encryptedData) throws AuthException {

        OnePassLogger.d(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));

        byte[] ret = null;
        // The whole tempWrapKey array is the key. A null key throws NullPointerException here,
        // before the try, rather than AuthException.
        SecretKeySpec aesSecretKeyToWrap = new SecretKeySpec(tempWrapKey, 0, tempWrapKey.length, PayloadRecord.decodeString(""));
        // The IV is the same fixed string's bytes on every call. If its length does not suit the
        // cipher, init throws and the call ends in AuthException.
        byte[] iv = FailAuthContext.xorDecode("").getBytes();

        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        try {
            Cipher aesCipher = Cipher.getInstance(PayloadRecord.decodeString(""));
            aesCipher.init(Cipher.DECRYPT_MODE, aesSecretKeyToWrap, ivSpec);

            ret = aesCipher.doFinal(encryptedData);

            OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
            return ret;

        } catch (Exception e) {
            OnePassLogger.e(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString("")+e.getMessage());
            OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
            throw new AuthException(FailAuthContext.xorDecode(""));
        }

    }

    // Stored IMEI values are preferred; the telephony service is asked only when none is stored
    private static String getImei(Context context) {
        // Checks in order: the OMS-stored IMEI, then the SDK-cached IMEI, then the telephony
        // service. Only the telephony result is written back.
        OnePassLogger.d(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));
        String ret = "";

        // readPreference returns "" rather than null when the key is absent.
        String omsImei = readPreference(omsImeiKey, context);

        // With option 1 a stored OMS value must be non-empty. For any other option only the null
        // test decides, and because readPreference never yields null, the stored text is returned
        // even when it is empty.
        if(OMSManager.GetDeviceIDOption() == 1){
            if(omsImei != null && !omsImei.isEmpty()){
                OnePassLogger.i(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));
                OnePassLogger.d(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));
                return omsImei;
            }
        }
        else{
            if(omsImei != null){
                OnePassLogger.i(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));
                OnePassLogger.d(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));
                return omsImei;
            }
        }

        String sdkImei = readPreference(sdkImeiKey, context);

        if(sdkImei != null && !sdkImei.isEmpty()){
            OnePassLogger.i(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));
            OnePassLogger.d(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));
            return sdkImei;
        }

        try {
            // If getSystemService returns null, the NullPointerException is not caught here; only
            // SecurityException is.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(PayloadRecord.decodeString(""));
            // String concatenation turns a null device ID into the text "null".
            ret = ret + telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            OnePassLogger.e(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString("")+e.getMessage());
        }

        OnePassLogger.i(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));

        // The value is cached even when it is empty. An empty cached value fails the non-empty
        // check above, so the telephony service is asked again on the next call.
        writePreference(sdkImeiKey, ret, context);

        OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
        return ret;
    }

    /**
     * Returns the IMEI bytes in the default charset when they are usable. Otherwise it returns the
     * device ID bytes, which are Base64 text and can be null if getDeviceID fails.
     */
    public static byte[] GetRealWrapKey(Context context) {
        OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));

        byte[] realWrapKeyBuffer = null;
        String imei = getImei(context);

        // Rejects null, empty and two fixed decoded strings, each compared ignoring case.
        if (imei != null && !imei.isEmpty() && !FailAuthContext.xorDecode("").equalsIgnoreCase(imei)
                && !PayloadRecord.decodeString("").equalsIgnoreCase(imei)) {
            realWrapKeyBuffer = imei.getBytes();
        } else {
            realWrapKeyBuffer = getDeviceID(context);
        }

        OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
        return realWrapKeyBuffer;
    }

    /**
     * Returns the cached SIM serial when it is non-empty. Otherwise it asks the telephony service,
     * catches any exception (not only SecurityException), and caches whatever text results, even
     * an empty one.
     */
    public static String GetSimSerial(Context context) {
        OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
        String ret = "";

        String readSimSerial = readPreference(simSerialKey, context);
        if (readSimSerial != null && !readSimSerial.isEmpty()) {
            return readSimSerial;
        }

        try{
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(FailAuthContext.xorDecode(""));
            // A null serial becomes the text "null" through concatenation and is cached like any
            // other value.
            ret = ret + telephonyManager.getSimSerialNumber();
        } catch(Exception e){
            OnePassLogger.e(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode("") + e.getMessage());
        }

        OnePassLogger.i(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));

        writePreference(simSerialKey, ret, context);

        OnePassLogger.d(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));
        return ret;
    }

    /**
     * Passes a null IMEI, so the other overload consults getImei on API 28 and below.
     */
    public static byte[] getDeviceID(Context context) {
        return getDeviceID(null, context);
    }

    /**
     * Returns the cached Base64 text's bytes when present. Otherwise it derives a UUID string,
     * Base64-encodes it and caches it. Returns null if derivation throws.
     */
    public static byte[] getDeviceID(String readImei, Context context) {
        OnePassLogger.d(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));
        byte[] deviceId = null;
        String readDeviceid  = readPreference(deviceIdKey, context);
        OnePassLogger.i(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));

        if(readDeviceid != null && !readDeviceid.isEmpty()){
            OnePassLogger.i(TAG, PayloadRecord.decodeString(""),
                    FailAuthContext.xorDecode(""));
            OnePassLogger.d(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));
            // The stored value is the Base64 text written below, so its bytes equal the freshly
            // encoded bytes from the first call.
            return readDeviceid.getBytes();
        }

        try {

            String deviceUUID;
            int ver = Build.VERSION.SDK_INT;

            // Up to API 28 the ID is derived from IMEI, SIM serial and Android ID
            if (ver <= 28) {

                String imei;
                // A caller-supplied IMEI, even "", skips the getImei lookup; only null triggers
                // it.
                if(readImei != null) {
                    imei = readImei;
                }else {
                    imei = getImei(context);
                }

                OnePassLogger.i(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));
                String simSerial = GetSimSerial(context);
                OnePassLogger.i(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));

                String szAndroidId = "";
                // Concatenation turns a missing Android ID into the text "null".
                szAndroidId = szAndroidId + Settings.Secure.getString(context.getContentResolver(), PayloadRecord.decodeString(""));
                OnePassLogger.i(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
                // The Android ID hash becomes the most significant 64 bits. Example: an IMEI hash
                // of 1 and a SIM hash of 2 give least significant bits 0x0000000100000002. The int
                // SIM hash is sign-extended before the OR, so a negative one sets all upper 32
                // bits.
                UUID uuid = new UUID(szAndroidId.hashCode(), ((long) imei.hashCode() << 32) | simSerial.hashCode());
                deviceUUID = uuid.toString();
            } else {
                // API 29 and above use only the Settings-based UUID.
                deviceUUID = getDeviceUUID(context);
            }

            // A 36-character UUID string encodes to 48 Base64 characters; NO_WRAP keeps them free
            // of line breaks.
            deviceId = Base64.encode(deviceUUID.getBytes(), Base64.NO_WRAP);

        } catch (Exception e) {
            OnePassLogger.e(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString("")+e.getMessage());
        }

        // Nothing is cached after a failure, so the next call retries the derivation.
        if (deviceId != null) {
            writePreference(deviceIdKey, new String(deviceId), context);
        }

        OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
        return deviceId;
    }

    /**
     * Returns the stored UUID text when present. Otherwise it derives a name-based UUID from the
     * Settings.Secure value, or from the telephony device ID, or makes a random one, and stores
     * it.
     */
    public static String getDeviceUUID(Context context) {
        OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
        UUID deviceUUID;
        String tdeviceID;

        //Read the stored device UUID
        String readAndroidId = readPreference(androidIdKey, context);
        if (readAndroidId != null && !readAndroidId.isEmpty()) {
            tdeviceID = readAndroidId;
            // UUID.fromString throws IllegalArgumentException for malformed stored text, and that
            // exception is not caught here.
            deviceUUID = UUID.fromString(tdeviceID);
        } else {
            //Generate new ID
            tdeviceID = Settings.Secure.getString(context.getContentResolver(), FailAuthContext.xorDecode(""));

            try {

                // A null Settings value fails equals and then throws on getBytes. The catch turns
                // that into a random UUID.
                if (!PayloadRecord.decodeString("").equals(tdeviceID)) {
                    deviceUUID = UUID.nameUUIDFromBytes(tdeviceID.getBytes(FailAuthContext.xorDecode("")));
                } else {
                    final String deviceId = ((TelephonyManager) context.getSystemService(PayloadRecord.decodeString(""))).getDeviceId();
                    // Without a telephony device ID a random UUID is used.
                    deviceUUID = (deviceId != null) ? UUID.nameUUIDFromBytes(deviceId.getBytes(FailAuthContext.xorDecode(""))) : UUID.randomUUID();
                }
            } catch (Exception e) {
                OnePassLogger.e(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode("")+e.getMessage());
                deviceUUID = UUID.randomUUID();
            }

            // Storing the UUID makes even a random one stable across later calls.
            writePreference(androidIdKey, deviceUUID.toString(), context);
        }

        OnePassLogger.d(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));

        return deviceUUID.toString();
    }

    /**
     * Overwrites any existing value. commit writes synchronously and its boolean result is
     * ignored.
     */
    private static void writePreference(String key, String value, Context context) {

        OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
        OnePassLogger.i(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString("")+key);
        OnePassLogger.i(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key,value);
        editor.commit();

        OnePassLogger.d(TAG, FailAuthContext.xorDecode(""), PayloadRecord.decodeString(""));
    }

    /**
     * Reads from the app's default SharedPreferences and returns "" for a missing key, never null.
     * A non-String value stored under the key makes getString throw ClassCastException.
     */
    private static String readPreference(String key, Context context) {
        OnePassLogger.d(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));
        OnePassLogger.i(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode("")+key);
        String retValue = "";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs.contains(key)){
            retValue = prefs.getString(key, "");
        }

        OnePassLogger.i(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));
        OnePassLogger.d(TAG, PayloadRecord.decodeString(""), FailAuthContext.xorDecode(""));
        return retValue;
    }
}
