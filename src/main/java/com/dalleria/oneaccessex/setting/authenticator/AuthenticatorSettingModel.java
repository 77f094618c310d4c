/*
 * Holds one user's authenticator list and default verification code for binding, and derives from
 * them the enabled count, each type's on/off state, which type is the default and the default's
 * display name. It also has a static routine that XORs a string with two alternating fixed keys.
 */
package com.dalleria.oneaccessex.setting.authenticator;

import android.content.Context;

import com.dalleria.mfa.constants.UafAuthenticator;

import java.util.List;

public class AuthenticatorSettingModel {

    /**
     * Used only to resolve the name resource of the default authenticator.
     */
    private Context context;
    public List<AuthenticatorEntry> authenticators;
    /**
     * Stays 0 when no user record was loaded.
     */
    private int defaultUserVerification;

    public AuthenticatorSettingModel(Context context) {
        this.context = context;
    }

    public int getDefaultUserVerification() {
        return defaultUserVerification;
    }

    public void setDefaultUserVerification(int defaultUserVerification) {
        this.defaultUserVerification = defaultUserVerification;
    }

    public String getDefaultAuthenticator() {
        // If the code maps to no known authenticator, valueOf's null result leads to an empty
        // string.
        UafAuthenticator enumAuthenticator = UafAuthenticator.valueOf(defaultUserVerification);
        if (enumAuthenticator != null) {
            return context.getString(enumAuthenticator.getNameResId());
        }
        return "";
    }

    public void setAuthenticators(List<AuthenticatorEntry> authenticators) {
        this.authenticators = authenticators;
    }

    /**
     * Counts the entries whose checked flag is set; a null list gives 0, which the activity treats
     * as nothing enabled.
     */
    public int getEnabledAuthenticatorCount() {
        int count = 0;
        if (authenticators != null) {
            for (AuthenticatorEntry authenticator : authenticators) {
                count += authenticator.checked ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * The entry's userVerification is compared with the enum's verification code.
     */
    public boolean isEnabledFingerprint() {
        // The first entry with a matching code decides the result and later duplicates are
        // ignored; no match or a null list gives false.
        if (authenticators != null) {
            for (AuthenticatorEntry authenticator : authenticators) {
                if (authenticator.userVerification == UafAuthenticator.FINGERPRINT.getUserVerification()) {
                    return authenticator.checked;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same first-match rule as isEnabledFingerprint, for the PIN code.
     */
    public boolean isEnabledPin() {
        if (authenticators != null) {
            for (AuthenticatorEntry authenticator : authenticators) {
                if (authenticator.userVerification == UafAuthenticator.PIN.getUserVerification()) {
                    return authenticator.checked;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same first-match rule, for the pattern code.
     */
    public boolean isEnabledPattern() {
        if (authenticators != null) {
            for (AuthenticatorEntry authenticator : authenticators) {
                if (authenticator.userVerification == UafAuthenticator.PATTERN.getUserVerification()) {
                    return authenticator.checked;
                }
            }
        }
        return false;
    }

    public boolean isFingerprintAsDefault() {
        return UafAuthenticator.FINGERPRINT.getUserVerification() == defaultUserVerification;
    }

    public boolean isPinAsDefault() {
        return UafAuthenticator.PIN.getUserVerification() == defaultUserVerification;
    }

    public boolean isPatternAsDefault() {
        return UafAuthenticator.PATTERN.getUserVerification() == defaultUserVerification;
    }

    /**
     * Each character is XORed with one of two fixed keys, chosen by its distance from the end, and
     * the result keeps the input's length. For length 4, indexes 3 and 1 use key1 and indexes 2
     * and 0 use key2. For length 3, indexes 2 and 0 use key1 and index 1 uses key2. Because XOR
     * undoes itself, applying the routine twice gives back the input.
     */
    public static String xorDecode(String enc) {
        char key1 = 0x28;
        char key2 = 0x18;

        int length = enc.length();
        char[] dec = new char[length];
        // Walks from the end; odd positions from the end use key1, the others key2
        for (int i = length - 1; i >= 0; i -= 2) {
            dec[i] = (char) (enc.charAt(i) ^ key1);
            int j = i - 1;
            // With an odd length, the last pass handles index 0 with key1 and stops here.
            if (j < 0) {
                break;
            }
            dec[j] = (char) (enc.charAt(j) ^ key2);
        }
        return new String(dec);
    }
}
