/*
 * Builds and sends an account-history query over Volley. The Builder collects the URL, the
 * listeners and the query fields, and build checks that username and deviceId are non-empty before
 * the private constructor copies them. getBody serializes only the @Expose fields to JSON,
 * parseNetworkResponse turns the reply into MfaResponseAccountHistory, and deliverResponse hands
 * it to the listener.
 */
package com.dalleria.mfa.api;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.dalleria.mfa.db.dao.MfaSiteDao;
import com.dalleria.mfa.db.entity.MfaSite;
import com.dalleria.mfa.exception.MfaException;

public class MfaRequestAccountHistory extends MfaRequest<MfaResponseAccountHistory> {

    @Expose private int count;
    @Expose private String username;
    @Expose private String siteId;
    @Expose private String deviceId;
    private Response.Listener<MfaResponseAccountHistory> responseListener;

    private MfaRequestAccountHistory(Builder builder) {
        super(builder.url, builder.errorListener);
        this.count = builder.count;
        this.username = builder.username;
        this.siteId = builder.siteId;
        this.deviceId = builder.deviceId;
        this.responseListener = builder.responseListener;
    }
    @Override
    public String getUrl() {
        return super.getUrl() + "";
    }
    @Override
    public byte[] getBody() {
        // excludeFieldsWithoutExposeAnnotation limits the JSON to count, username, siteId and
        // deviceId. Gson skips null fields by default, so an unset siteId is left out, while count
        // is always written and is 0 unless set.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String json = gson.toJson(this);
        return json.getBytes();
    }
    @Override
    protected Response<MfaResponseAccountHistory> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the platform default charset. Any exception, including malformed JSON,
            // becomes a VolleyError, which Volley passes to the error listener.
            String json = new String(response.data);
            Gson gson = new Gson();
            // A null cache entry tells Volley not to cache this reply.
            return Response.success(gson.fromJson(json, MfaResponseAccountHistory.class), null);
        } catch (Exception e) {
            return Response.error(new VolleyError(e));
        }
    }
    @Override
    protected void deliverResponse(MfaResponseAccountHistory response) {
        // Without a listener, the parsed reply is dropped silently.
        if(null != responseListener) {
            responseListener.onResponse(response);
        }
    }

    public static class Builder {
        private int count;
        private String url;
        private String username;
        private String siteId;
        private String deviceId;
        private Response.Listener<MfaResponseAccountHistory> responseListener;
        private Response.ErrorListener errorListener;
        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }
        public Builder setCount(int count) {
            this.count = count;
            return this;
        }
        public MfaRequestAccountHistory.Builder setUsername(String username) {
            this.username = username;
            return this;
        }
        public MfaRequestAccountHistory.Builder setSiteId(String siteId) {
            this.siteId = siteId;
            return this;
        }
        public MfaRequestAccountHistory.Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }
        public MfaRequestAccountHistory.Builder setResponseListener(Response.Listener<MfaResponseAccountHistory> responseListener) {
            this.responseListener = responseListener;
            return this;
        }
        public MfaRequestAccountHistory.Builder setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }
        /**
         * username is checked before deviceId, so when both are empty the username message is the
         * one thrown. siteId and count are not checked.
         */
        public MfaRequestAccountHistory build() throws MfaException {
            if (TextUtils.isEmpty(username)) {
                throw new MfaException(MfaSiteDao.decodeString(""));
            }
            if (TextUtils.isEmpty(deviceId)) {
                throw new MfaException(MfaSite.decodeXorSiteString(""));
            }
            return new MfaRequestAccountHistory(this);
        }
    }
}
