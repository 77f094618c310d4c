/*
 * Getter-only result of a register call, holding the assertion scheme and assertion strings.
 */
package com.dalleria.onepass.client.fido.uaf.asm.api;

public class RegisterOut {
    private String assertionScheme;
    private String assertion;

    public String getAssertion() {
        return assertion;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }
}
