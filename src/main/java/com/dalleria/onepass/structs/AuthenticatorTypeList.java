/*
 * Sorts authenticators into one AuthenticatorListItems holder per verification type and lets a
 * caller walk the holders that exist. Vendor records from the server are registered first with
 * addServerVendorInfo, keyed by AAID. addAuthenticator then looks up each authenticator by AAID
 * and files it under its vendor's verification type, creating that type's holder lazily.
 * getNextItems visits the existing holders in arrType order, using currentPos as a cursor that
 * setInitPos rewinds.
 */
package com.dalleria.onepass.structs;

import android.content.Context;

import com.dalleria.onepass.client.fido.uaf.messages.AuthenticatorInfo;

import java.util.HashMap;

public class AuthenticatorTypeList {

    //identifier of various authentication modality
    public static final String FINGER = "2";
    public static final String PASSCODE = "4";
    public static final String VOICE = "8";
    public static final String FACE = "16";
    public static final String LOCATION = "32";
    public static final String EYE = "64";
    public static final String PATTERN = "128";
    public static final String HAND = "256";
    public static final String NONE = "512";
    /**
     * Both switches file FACE_OEZ under the face holder, but it is absent from arrType, so it
     * never forms a separate step in iteration or counting.
     */
    public static final String FACE_OEZ = "8192";

    /**
     * Fixes the order in which getNextItems visits holders and the set of types that
     * getAuthTypeCount counts; its nine codes match the nine holder fields.
     */
    private final String[] arrType = {
            FINGER, PASSCODE, VOICE,
            FACE, LOCATION, EYE,
            PATTERN , HAND, NONE
    };

    AuthenticatorListItems itemsFingerprint;
    AuthenticatorListItems itemsPasscode;
    AuthenticatorListItems itemsVoiceprint;
    AuthenticatorListItems itemsFaceprint;
    AuthenticatorListItems itemsLocation;
    AuthenticatorListItems itemsEyeprint;
    AuthenticatorListItems itemsPattern;
    AuthenticatorListItems itemsHandprint;
    AuthenticatorListItems itemsNone;

    private final HashMap<String, AuthenticatorVendorInfo> infoVendorFromServer;
    /**
     * Index into arrType of the next type getNextItems will inspect, ranging from 0 to
     * arrType.length.
     */
    private int currentPos;

    public AuthenticatorTypeList() {
        itemsFingerprint = null;
        itemsPasscode = null;
        itemsVoiceprint = null;
        itemsFaceprint = null;
        itemsLocation = null;
        itemsEyeprint = null;
        itemsPattern = null;
        itemsHandprint = null;
        itemsNone = null;
        currentPos = 0;
        infoVendorFromServer = new HashMap<>();
    }

    /**
     * Empties the existing holders but leaves the fields set, so emptied holders are still counted
     * by getAuthTypeCount and still returned by getNextItems.
     */
    public void clearItems() {
        if (itemsFingerprint != null) itemsFingerprint.clear();
        if (itemsPasscode != null) itemsPasscode.clear();
        if (itemsVoiceprint != null) itemsVoiceprint.clear();
        if (itemsFaceprint != null) itemsFaceprint.clear();
        if (itemsLocation != null) itemsLocation.clear();
        if (itemsEyeprint != null) itemsEyeprint.clear();
        if (itemsPattern != null) itemsPattern.clear();
        if (itemsHandprint != null) itemsHandprint.clear();
        if (itemsNone != null) itemsNone.clear();
    }

    /**
     * Counts types that have a holder, not authenticators: two fingerprint entries and one
     * passcode entry give 2.
     */
    public int getAuthTypeCount() {
        int count = 0;
        for (String type : arrType) {
            if (getItemsForType(type) != null) ++count;
        }
        return count;
    }

    public void addServerVendorInfo(AuthenticatorVendorInfo vendor) {
        // A later vendor with the same AAID replaces the earlier one.
        infoVendorFromServer.put(vendor.getAaid(), vendor);
    }

    public void addAuthenticator(Context context, AuthenticatorInfo authInfo) {
        String aaid = authInfo.getAAID();
        // Authenticators with no AAID, or whose AAID was not registered through
        // addServerVendorInfo beforehand, are dropped silently, so vendor info must be added
        // first.
        if (aaid == null) return;

        AuthenticatorVendorInfo vendor = infoVendorFromServer.get(aaid);
        // add authenticator info only if aaid of the authenticator info is found
        if (vendor != null) addAuthenticatorInfo(context, vendor, authInfo);
    }

    /**
     * Starting at currentPos, skips types that have no holder and advances currentPos past every
     * type inspected, including the one returned. With only passcode and pattern holders, the
     * first call returns passcode and leaves currentPos at 2. The second returns pattern and
     * leaves it at 7. The third scans HAND and NONE and returns null with currentPos at 9, and
     * every later call returns null until setInitPos.
     */
    public AuthenticatorListItems getNextItems() {
        AuthenticatorListItems items = null;
        for (int i = currentPos; i < arrType.length; ++i) {
            items = getItemsForType(arrType[i]);
            currentPos++;
            if (items != null) break;
        }
        return items;
    }

    public void setInitPos() {
        currentPos = 0;
    }

    /**
     * Unknown keys give null, which callers treat the same as a type that has no holder yet.
     */
    private AuthenticatorListItems getItemsForType(String key) {
        switch (key) {
            case FINGER:
                return itemsFingerprint;
            case PASSCODE:
                return itemsPasscode;
            case VOICE:
                return itemsVoiceprint;
            case FACE:
            case FACE_OEZ:
                return itemsFaceprint;
            case LOCATION:
                return itemsLocation;
            case EYE:
                return itemsEyeprint;
            case PATTERN:
                return itemsPattern;
            case HAND:
                return itemsHandprint;
            case NONE:
                return itemsNone;
            default:
                return null;
        }
    }

    /**
     * The vendor's verification type, not the authenticator info, picks the holder, and a type
     * that matches no case is ignored. Because this method is public, calling it directly skips
     * the AAID lookup in addAuthenticator.
     */
    public void addAuthenticatorInfo(Context context, AuthenticatorVendorInfo vendor, AuthenticatorInfo authInfo) {
        switch (vendor.getVerificationType()) {
            case FINGER:
                if (itemsFingerprint == null)
                    itemsFingerprint = new AuthenticatorListItems(FINGER, context);
                itemsFingerprint.addVendorAndAuthInfo(vendor, authInfo);
                break;
            case PASSCODE:
                if (itemsPasscode == null)
                    itemsPasscode = new AuthenticatorListItems(PASSCODE, context);
                itemsPasscode.addVendorAndAuthInfo(vendor, authInfo);
                break;
            case VOICE:
                if (itemsVoiceprint == null)
                    itemsVoiceprint = new AuthenticatorListItems(VOICE, context);
                itemsVoiceprint.addVendorAndAuthInfo(vendor, authInfo);
                break;
            case FACE:
            // FACE_OEZ entries share the face holder, which is created with FACE so that it gets
            // the face button image.
            case FACE_OEZ:
                if (itemsFaceprint == null)
                    itemsFaceprint = new AuthenticatorListItems(FACE, context);
                itemsFaceprint.addVendorAndAuthInfo(vendor, authInfo);
                break;
            case LOCATION:
                if (itemsLocation == null)
                    itemsLocation = new AuthenticatorListItems(LOCATION, context);
                itemsLocation.addVendorAndAuthInfo(vendor, authInfo);
                break;
            case EYE:
                if (itemsEyeprint == null)
                    itemsEyeprint = new AuthenticatorListItems(EYE, context);
                itemsEyeprint.addVendorAndAuthInfo(vendor, authInfo);
                break;
            case PATTERN:
                if (itemsPattern == null)
                    itemsPattern = new AuthenticatorListItems(PATTERN, context);
                itemsPattern.addVendorAndAuthInfo(vendor, authInfo);
                break;
            case HAND:
                if (itemsHandprint == null)
                    itemsHandprint = new AuthenticatorListItems(HAND, context);
                itemsHandprint.addVendorAndAuthInfo(vendor, authInfo);
                break;
            case NONE:
                if (itemsNone == null)
                    itemsNone = new AuthenticatorListItems(NONE, context);
                itemsNone.addVendorAndAuthInfo(vendor, authInfo);
                break;
            default:
                break;
        }
    }
}
