package com.dalleria.mfa.constants;

import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The MFA and OnePass servers' error codes as the operations and the settings screen read them. */
public class MfaErrorTest {

    /**
     * assertSame checks that the very constant is returned.
     */
    @Test
    public void theServersErrorCodesMapToTheirErrorsAndOthersToUnknown() {
        // 105 and 131 let a deregistration count the user as already deleted
        assertSame(MfaError.UNREGISTERED_MFA_USER, MfaError.valueOf(105));
        assertSame(MfaError.NO_REGISTERED_AUTHENTICATOR, MfaError.valueOf(131));
        // 200101 and 200108 let the settings screen drop an authenticator the server has lost
        assertSame(MfaError.UNREGISTERED_AUTHENTICATOR, MfaError.valueOf(200101));
        assertSame(MfaError.UNREGISTERED_ONEPASS_USER, MfaError.valueOf(200108));
        // a missing or non-numeric code is read as -1
        assertSame(MfaError.UNKNOWN_ERROR, MfaError.valueOf(-1));
        // A code with no mapping, such as 999, falls back to the same constant as -1.
        assertSame(MfaError.UNKNOWN_ERROR, MfaError.valueOf(999));
    }
}
