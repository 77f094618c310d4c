/*
 * Builds and sends the device-initialization request. The Builder collects every value without
 * checks, and the private constructor copies them. appId and deviceId form the JSON body, while
 * trToken goes only into the URL path. The reply is parsed into MfaResponseInitDevice and
 * forwarded to the response listener if one was set.
 */
package com.dalleria.mfa.api;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.File;

public class MfaRequestInitDevice extends MfaRequest<MfaResponseInitDevice> {

    @Expose private String appId;
    @Expose private String deviceId;
    private String trToken;
    private Response.Listener<MfaResponseInitDevice> responseListener;

    private MfaRequestInitDevice(Builder builder) {
        super(builder.url, builder.errorListener);
        this.appId = builder.appId;
        this.deviceId = builder.deviceId;
        this.trToken = builder.trToken;
        this.responseListener = builder.responseListener;
    }

    @Override
    public String getUrl() {
        // File.separator is '/' on Android, so with trToken "abc" the URL ends in
        // /interf/device/init/abc. An unset trToken appends the text "null".
        return super.getUrl() + "/interf/device/init" + File.separator + trToken;
    }
    @Override
    public byte[] getBody() {
        // Only appId and deviceId are serialized, and Gson's defaults omit any that are null.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String json = gson.toJson(this);
        return json.getBytes();
    }
    @Override
    protected Response<MfaResponseInitDevice> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data);
            Gson gson = new Gson();
            // A null cache entry keeps Volley from caching the reply, and parse failures become a
            // VolleyError.
            return Response.success(gson.fromJson(json, MfaResponseInitDevice.class), null);
        } catch (Exception e) {
            return Response.error(new VolleyError(e));
        }
    }
    @Override
    protected void deliverResponse(MfaResponseInitDevice response) {
        if(null != responseListener) {
            responseListener.onResponse(response);
        }
    }

    public static class Builder {
        private String url;
        private String trToken;
        private String appId;
        private String deviceId;
        private Response.Listener<MfaResponseInitDevice> responseListener;
        private Response.ErrorListener errorListener;
        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }
        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }
        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }
        public Builder setTrToken(String trToken) {
            this.trToken = trToken;
            return this;
        }
        public Builder setResponseListener(Response.Listener<MfaResponseInitDevice> responseListener) {
            this.responseListener = responseListener;
            return this;
        }
        public Builder setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        /**
         * No field is validated here, so a missing value only shows up in the URL or body that is
         * sent.
         */
        public MfaRequestInitDevice build() {
            return new MfaRequestInitDevice(this);
        }
    }
}
