/*
 * Immutable record of an authenticator's aaid, its user verification value and a checked flag, all
 * fixed in the constructor.
 */
package com.dalleria.oneaccessex.setting.authenticator;

class AuthenticatorEntry {
    public final String aaid;
    public final int userVerification;
    public final boolean checked;

    AuthenticatorEntry(String aaid, int userVerification, boolean checked) {
        this.aaid = aaid;
        this.userVerification = userVerification;
        this.checked = checked;
    }
}
