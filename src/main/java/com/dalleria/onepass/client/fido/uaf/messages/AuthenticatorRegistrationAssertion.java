package com.dalleria.onepass.client.fido.uaf.messages;

/**
 * One registration assertion of a UAF registration response
 */
public class AuthenticatorRegistrationAssertion {
    /**
     * Only the assertion has an accessor. The other fields have none here.
     */
    private String assertionScheme;
    private String assertion;
    private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
    private Extension[] exts;

    public String getAssertion() {
        return assertion;
    }
}
