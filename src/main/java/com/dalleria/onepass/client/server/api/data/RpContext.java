/*
 * Assembles an immutable-from-outside set of six string values through a fluent Builder, then
 * serializes them to JSON. A caller chains the Builder setters, calls build to copy the values
 * into a new RpContext, and calls toJson on the result. Any value not set on the Builder is null
 * in the instance and is omitted from the JSON.
 */
package com.dalleria.onepass.client.server.api.data;

import com.google.gson.GsonBuilder;

public class RpContext
{
    private String deviceId;
    private String facetId;
    private String registrationData;
    private String transactionText;
    private String trID;
    private String userName;

    /**
     * Copies each Builder field once. Later changes to the same Builder do not affect this
     * instance.
     */
    public RpContext(Builder builder)
    {
        this.deviceId = builder.deviceId;
        this.facetId = builder.facetId;
        this.registrationData = builder.registrationData;
        this.transactionText = builder.transactionText;
        this.trID = builder.trID;
        this.userName = builder.userName;
    }

    /**
     * Each setter returns this so calls can be chained, for example new
     * Builder().setTrID(id).setUserName(name).build().
     */
    public static class Builder
    {
        private String deviceId;
        private String facetId;
        private String registrationData;
        private String transactionText;

        private String trID;
        private String userName;

        public Builder setDeviceId(String deviceId)
        {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setFacetId(String facetId)
        {
            this.facetId = facetId;
            return this;
        }

        public Builder setRegistrationData(String registrationData)
        {
            this.registrationData = registrationData;
            return this;
        }

        public Builder setTransactionText(String transactionText)
        {
            this.transactionText = transactionText;
            return this;
        }

        public Builder setTrID(String trID)
        {
            this.trID = trID;
            return this;
        }

        public Builder setUserName(String userName)
        {
            this.userName = userName;
            return this;
        }

        /**
         * Can be called repeatedly, and each call yields a separate RpContext holding the
         * Builder's current values.
         */
        public RpContext build()
        {
            return new RpContext(this);
        }

    }

    public String toJson()
    {
        // Only RpContext's own six fields are written. The Builder is not a field, so it never
        // appears in the JSON.
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }
}
