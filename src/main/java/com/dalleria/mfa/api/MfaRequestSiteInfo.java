/*
 * Builds and sends the site-info request. build requires a non-empty appPkgName, while
 * siteInfoHash is optional. The body is JSON of the two @Expose fields, written without HTML
 * escaping. The reply is parsed into MfaResponseSiteInfo and passed to the response listener if
 * one is set.
 */
package com.dalleria.mfa.api;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.dalleria.mfa.db.entity.MfaUser;
import com.dalleria.mfa.exception.MfaException;

public class MfaRequestSiteInfo extends MfaRequest<MfaResponseSiteInfo> {

    @Expose private String appPkgName;
    @Expose private String siteInfoHash;
    private Response.Listener<MfaResponseSiteInfo> responseListener;

    private MfaRequestSiteInfo(Builder builder) {
        super(builder.url, builder.errorListener);
        this.appPkgName = builder.appPkgName;
        this.siteInfoHash = builder.siteInfoHash;
        this.responseListener = builder.responseListener;
    }
    @Override
    public String getUrl() {
        return super.getUrl() + "/interf/device/siteInfo";
    }
    @Override
    public byte[] getBody() {
        Gson gson = new GsonBuilder().disableHtmlEscaping().excludeFieldsWithoutExposeAnnotation().create();
        String json = gson.toJson(this);
        return json.getBytes();
    }
    @Override
    protected Response<MfaResponseSiteInfo> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data);
            Gson gson = new Gson();
            // Any exception while decoding or parsing becomes a VolleyError, and the null cache
            // entry keeps the reply out of Volley's cache.
            return Response.success(gson.fromJson(json, MfaResponseSiteInfo.class), null);
        } catch (Exception e) {
            return Response.error(new VolleyError(e));
        }
    }
    @Override
    protected void deliverResponse(MfaResponseSiteInfo response) {
        // If no listener was set, the parsed reply is discarded.
        if(null != responseListener) {
            responseListener.onResponse(response);
        }
    }

    public static class Builder {
        private String url;
        private String appPkgName;
        private String siteInfoHash;
        private Response.Listener<MfaResponseSiteInfo> responseListener;
        private Response.ErrorListener errorListener;
        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }
        public Builder setAppPkgName(String appPkgName) {
            this.appPkgName = appPkgName;
            return this;
        }
        public Builder setSiteInfoHash(String siteInfoHash) {
            this.siteInfoHash = siteInfoHash;
            return this;
        }
        public Builder setResponseListener(Response.Listener<MfaResponseSiteInfo> responseListener) {
            this.responseListener = responseListener;
            return this;
        }
        public Builder setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }
        /**
         * Only appPkgName is checked. An empty or null value throws MfaException before any
         * request object exists, so nothing can be queued.
         */
        public MfaRequestSiteInfo build() throws MfaException {
            if (TextUtils.isEmpty(appPkgName)) {
                throw new MfaException(MfaUser.decodeXorUserString(""));
            }
            return new MfaRequestSiteInfo(this);
        }
    }
}
