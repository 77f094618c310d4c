/*
 * Groups the authenticators of one verification type, keeping each vendor record and its
 * authenticator info in two parallel lists at matching indexes, and picks the button drawable for
 * that type. AuthenticatorTypeList creates an instance the first time it sees a type and then
 * fills it through addVendorAndAuthInfo. Callers read entries by index with getAuthItem. Both
 * lists start null and are created on the first accepted add.
 */
package com.dalleria.onepass.structs;

import android.content.Context;

import com.dalleria.onepass.client.R;
import com.dalleria.onepass.client.fido.uaf.messages.AuthenticatorInfo;
import com.dalleria.onepass.client.fido.uaf.messages.GetUAFRequest;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.common.CommonFunctions;

import java.util.ArrayList;

public class AuthenticatorListItems {


    private static final String CLASS_NAME = "AuthenticatorListItems";

    /**
     * Parallel to arrAuth: index i of both lists describes the same authenticator, because
     * addVendorAndAuthInfo appends to both together.
     */
    private ArrayList<AuthenticatorVendorInfo> arrVendor;
    public ArrayList<AuthenticatorInfo> arrAuth;
    /**
     * Drawable resource id for this type's button; it stays 0 when the constructor received a null
     * context.
     */
    public int backImage;

    AuthenticatorListItems(String type, Context context) {
        OnePassLogger.d(CLASS_NAME, "AuthenticatorListItems", GetUAFRequest.decodeText(""));
        OnePassLogger.i(CLASS_NAME, "AuthenticatorListItems", CommonFunctions.xorDecode("") + type);
        arrVendor = null;
        chooseBackImage(context, type);
        OnePassLogger.d(CLASS_NAME, "AuthenticatorListItems", GetUAFRequest.decodeText(""));
    }

    public void clear() {
        arrAuth.clear();
        arrVendor.clear();
    }

    /**
     * Counts vendor entries, which equals the authenticator count because both lists grow in step.
     */
    public int getCount() {
        return arrVendor.size();
    }

    void addVendorAndAuthInfo(AuthenticatorVendorInfo vendor, AuthenticatorInfo auth) {
        OnePassLogger.d(CLASS_NAME, GetUAFRequest.decodeText(""), CommonFunctions.xorDecode(""));
        // A pair is stored only when both parts are non-null, which keeps the two lists the same
        // length; otherwise a warning is logged and nothing changes.
        if (vendor != null && auth != null) {

            if (arrVendor == null) arrVendor = new ArrayList<>();
            arrVendor.add(vendor);

            if (arrAuth == null) arrAuth = new ArrayList<>();
            arrAuth.add(auth);
            OnePassLogger.d(CLASS_NAME, GetUAFRequest.decodeText(""), CommonFunctions.xorDecode(""));
            return;
        } else {
            OnePassLogger.w(CLASS_NAME, GetUAFRequest.decodeText(""), CommonFunctions.xorDecode(""));
        }
        OnePassLogger.d(CLASS_NAME, GetUAFRequest.decodeText(""), CommonFunctions.xorDecode(""));
    }

    public AuthenticatorInfo getAuthItem(int i) {
        // Returns null rather than throwing when no list exists yet or i is past the end, for
        // example i = 2 with two items.
        if (arrAuth != null && arrAuth.size() >= 1 && arrAuth.size() > i)
            return arrAuth.get(i);
        return null;
    }

    private void chooseBackImage(Context context, String type) {
        OnePassLogger.d(CLASS_NAME, CommonFunctions.xorDecode(""), GetUAFRequest.decodeText(""));
        OnePassLogger.i(CLASS_NAME, CommonFunctions.xorDecode(""), GetUAFRequest.decodeText("") + type);

        // The context is used only for this null check; when it is null no image is chosen and
        // backImage keeps its default.
        if (context == null) {
            OnePassLogger.w(CLASS_NAME, CommonFunctions.xorDecode(""), GetUAFRequest.decodeText(""));
            OnePassLogger.d(CLASS_NAME, CommonFunctions.xorDecode(""), GetUAFRequest.decodeText(""));
            return;
        }
        switch (type) {
            case AuthenticatorTypeList.FINGER: // fingerprint
                backImage = R.drawable.onepass_btn_fingerprint;
                break;
            case AuthenticatorTypeList.PASSCODE: // pin
                backImage = R.drawable.onepass_btn_pin;
                break;
            case AuthenticatorTypeList.VOICE:
                backImage = R.drawable.onepass_btn_voiceprint;
                break;
            case AuthenticatorTypeList.FACE:
                backImage = R.drawable.onepass_btn_faceprint;
                break;
            case AuthenticatorTypeList.HAND:
                backImage = R.drawable.onepass_btn_handprint;
                break;
            case AuthenticatorTypeList.EYE:
                backImage = R.drawable.onepass_btn_eyeprint;
                break;
            case AuthenticatorTypeList.PATTERN: //pattern
                backImage = R.drawable.onepass_btn_pattern;
                break;
            case AuthenticatorTypeList.NONE: //silent auth
                backImage = R.drawable.onepass_btn_silent;
                break;
            // Types without their own drawable, such as LOCATION ("32"), fall back to the pattern
            // button.
            default:
                backImage = R.drawable.onepass_btn_pattern;
                break;
        }
        OnePassLogger.d(CLASS_NAME, CommonFunctions.xorDecode(""), GetUAFRequest.decodeText(""));
    }
}
