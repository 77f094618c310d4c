package com.dalleria.mfa.constants;

import com.dalleria.mfa.db.entity.MfaUser;
import com.dalleria.oneaccessex.R;

/**
 * The three authenticators an MFA user can have, with their AAID and their UAF user verification
 * method (fingerprint 2, passcode 4, pattern 128).
 */
public enum UafAuthenticator {
    /**
     * The verification values are UAF bit flags: 0x2, 0x4 and 0x80.
     */
    FINGERPRINT(MfaUser.decodeXorUserString(""), 2, R.string.authenticator_fingerprint),
    PIN(MfaUser.decodeXorUserString(""), 4, R.string.authenticator_pin),
    PATTERN(MfaUser.decodeXorUserString(""), 128, R.string.authenticator_pattern);

    private final String aaid;
    private final int userVerification;
    private final int nameResId;

    UafAuthenticator(String aaid, int userVerification, int nameResId) {
        this.aaid = aaid;
        this.userVerification = userVerification;
        this.nameResId = nameResId;
    }

    public String getAaid() {
        return aaid;
    }

    public int getUserVerification() {
        return userVerification;
    }

    public int getNameResId() {
        return nameResId;
    }

    /**
     * The authenticator with the given user verification method, or null when none has it.
     */
    public static UafAuthenticator valueOf(int userVerification) {
        // Overloads the enum's valueOf(String). Matches the exact value only, so a combined value
        // such as 6 (2|4) gives null.
        for (UafAuthenticator authenticator : values()) {
            if (authenticator.userVerification == userVerification) {
                return authenticator;
            }
        }
        return null;
    }
}
