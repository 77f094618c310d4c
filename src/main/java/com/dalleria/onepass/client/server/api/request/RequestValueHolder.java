package com.dalleria.onepass.client.server.api.request;

/**
 * Gson writes this as {"value":...}, and leaves out the key when the value is null.
 */
final class RequestValueHolder
{
    private String value;

    public RequestValueHolder(String value)
    {
        this.value = value;
    }
}
