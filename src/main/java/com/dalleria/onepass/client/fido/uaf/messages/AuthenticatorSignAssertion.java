/*
 * Gson-mapped sign assertion: an assertion scheme, the assertion string and optional extensions.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

public class AuthenticatorSignAssertion {
    private String assertionScheme;
    private String assertion;
    private Extension[] exts;

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public void setAssertion(String assertion) {
        this.assertion = assertion;
    }
}
