/*
 * A Volley request that sends the four exposed fields as JSON and parses the reply into
 * MfaResponseDeleteUser. It can only be made through Builder, whose URL and error listener go to
 * MfaRequest while the response listener is kept here.
 */
package com.dalleria.mfa.api;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.dalleria.mfa.db.dao.MfaSiteDao;

public class MfaRequestDeleteUser extends MfaRequest<MfaResponseDeleteUser> {

    @Expose private String appId;
    @Expose private String username;
    @Expose private String siteId;
    @Expose private String deviceId;
    private Response.Listener<MfaResponseDeleteUser> responseListener;

    private MfaRequestDeleteUser(Builder builder) {
        super(builder.url, builder.errorListener);
        this.appId = builder.appId;
        this.username = builder.username;
        this.siteId = builder.siteId;
        this.deviceId = builder.deviceId;
        this.responseListener = builder.responseListener;
    }
    @Override
    public String getUrl() {
        // The builder's URL followed by whatever decodeSiteString returns for its literal
        // argument.
        return super.getUrl() + MfaSiteDao.decodeSiteString("");
    }
    @Override
    public byte[] getBody() {
        // Only the @Expose fields are serialized: appId, username, siteId and deviceId. getBytes
        // uses the platform default charset.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String json = gson.toJson(this);
        return json.getBytes();
    }
    @Override
    protected Response<MfaResponseDeleteUser> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data);
            Gson gson = new Gson();
            // A null cache entry means Volley never caches this reply; any parse exception becomes
            // a VolleyError for the error listener.
            return Response.success(gson.fromJson(json, MfaResponseDeleteUser.class), null);
        } catch (Exception e) {
            return Response.error(new VolleyError(e));
        }
    }
    @Override
    protected void deliverResponse(MfaResponseDeleteUser response) {
        // With no response listener the parsed reply is dropped.
        if(null != responseListener) {
            responseListener.onResponse(response);
        }
    }

    /**
     * No setter is required and build checks nothing, so unset values stay null.
     */
    public static class Builder {
        private String url;
        private String appId;
        private String username;
        private String siteId;
        private String deviceId;
        private Response.Listener<MfaResponseDeleteUser> responseListener;
        private Response.ErrorListener errorListener;
        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }
        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }
        public Builder setUsername(String username) {
            this.username = username;
            return this;
        }
        public Builder setSiteId(String siteId) {
            this.siteId = siteId;
            return this;
        }
        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }
        public Builder setResponseListener(Response.Listener<MfaResponseDeleteUser> responseListener) {
            this.responseListener = responseListener;
            return this;
        }
        public Builder setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }
        public MfaRequestDeleteUser build() {
            return new MfaRequestDeleteUser(this);
        }
    }
}
