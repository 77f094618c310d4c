/*
 * Getter-only holder of an app ID and its key IDs.
 */
package com.dalleria.onepass.client.fido.uaf.asm.api;

public class AppRegistration {

    private String appID;

    private String[] keyIDs;

    public String getAppID() {
        return appID;
    }

    public String[] getKeyIDs() {
        return keyIDs;
    }
}
