/*
 * Gson-mapped channel binding data that serialises as a single JSON object, not an array. fromJson
 * overwrites all four fields from the parsed result, while setters exist only for the server
 * endpoint and TLS certificate.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

import com.google.gson.GsonBuilder;

public class ChannelBinding {
    private String serverEndPoint;
    private String tlsServerCertificate;
    private String tlsUnique;
    private String cid_pubkey;

    public void setServerEndPoint(String serverEndPoint) {
        this.serverEndPoint = serverEndPoint;
    }

    public void setTlsServerCertificate(String tlsServerCertificate) {
        this.tlsServerCertificate = tlsServerCertificate;
    }

    public void fromJson(String input) {
        // Parses a plain object of this class, then copies each field, including tlsUnique and
        // cid_pubkey, which have no setters. A key missing from the input sets its field to null
        // and replaces any earlier value.
        ChannelBinding channelBinding = new GsonBuilder().disableHtmlEscaping().create().fromJson(input, this.getClass());

        this.cid_pubkey = channelBinding.cid_pubkey;
        this.serverEndPoint = channelBinding.serverEndPoint;
        this.tlsServerCertificate = channelBinding.tlsServerCertificate;
        this.tlsUnique = channelBinding.tlsUnique;
    }

    /**
     * The cid_pubkey field name, with its underscore, is used as the JSON key unchanged.
     */
    public String toJson() {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }
}
