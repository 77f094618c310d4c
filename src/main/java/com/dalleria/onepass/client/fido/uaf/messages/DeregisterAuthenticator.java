/*
 * Read-only pair of an AAID and a key ID, one entry of a deregistration request.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

public class DeregisterAuthenticator {
    private String aaid;
    private String keyID;

    public String getAaid() {
        return aaid;
    }

    public String getKeyID() {
        return keyID;
    }
}
