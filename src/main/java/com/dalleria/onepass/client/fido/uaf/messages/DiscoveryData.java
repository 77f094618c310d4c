/*
 * Gson-mapped discovery data listing the client vendor, client version, supported UAF versions and
 * available authenticators. It is read and written as a single JSON object, not an array.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class DiscoveryData {
    private String clientVendor;
    private Version clientVersion;
    private Version[] supportedUAFVersions;
    private Authenticator[] availableAuthenticators;

    public void setSupportedUAFVersions(Version[] supportedUAFVersions) {
        this.supportedUAFVersions = supportedUAFVersions;
    }

    public void setClientVendor(String clientVendor) {
        this.clientVendor = clientVendor;
    }

    public void setClientVersion(Version clientVersion) {
        this.clientVersion = clientVersion;
    }

    public Authenticator[] getAvailableAuthenticators() {
        return availableAuthenticators;
    }

    public void setAvailableAuthenticators(Authenticator[] availableAuthenticators) {
        this.availableAuthenticators = availableAuthenticators;
    }

    public void fromJson(String value) throws JsonSyntaxException {
        // Malformed JSON throws JsonSyntaxException from Gson. All four fields are replaced, so
        // absent keys clear earlier values to null.
        DiscoveryData discoveryData = new GsonBuilder().disableHtmlEscaping().create().fromJson(value, this.getClass());

        this.supportedUAFVersions = discoveryData.supportedUAFVersions;
        this.clientVendor = discoveryData.clientVendor;
        this.clientVersion = discoveryData.clientVersion;
        this.availableAuthenticators = discoveryData.availableAuthenticators;
    }

    /**
     * Authenticator entries are written as nested objects, leaving out their null fields.
     */
    public String toJson() {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }

}
