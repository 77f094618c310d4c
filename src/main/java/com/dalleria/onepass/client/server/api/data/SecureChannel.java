/*
 * Exposes a nonce and a server key through getters only. With no setters or constructor arguments,
 * the fields can only be filled by reflection; otherwise both getters return null.
 */
package com.dalleria.onepass.client.server.api.data;

public final class SecureChannel
{
    private String nonce;
    private String serverPuk;

    public SecureChannel()
    {
    }

    public final String getNonce()
    {
        return nonce;
    }

    public final String getServerPuk()
    {
        return serverPuk;
    }
}
