/*
 * Builds a Volley request that posts this device's id and a push token to the server, then parses
 * the JSON reply into MfaResponseUpdatePushInfo. Callers give a Builder a context and a base URL,
 * set the token and listeners, and then call build(). The constructor reads the device id from the
 * context at that moment. The error listener is handed to the superclass constructor. getUrl adds
 * a fixed path to the base URL, and getBody serializes only the two fields marked @Expose. A
 * parsed reply goes to the response listener.
 */
package com.dalleria.mfa.api;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.dalleria.mfa.constants.MfaProtocol;
import com.dalleria.onepass.common.OnePassUtils;

public final class MfaRequestUpdatePushInfo extends MfaRequest<MfaResponseUpdatePushInfo> implements MfaProtocol {

    @Expose
    private final String deviceId;
    @Expose
    private final String pushId;

    private Response.Listener<MfaResponseUpdatePushInfo> responseListener;

    private MfaRequestUpdatePushInfo(Builder builder) {
        super(builder.url, builder.errorListener);
        deviceId = OnePassUtils.getDeviceId(builder.context);
        pushId = builder.pushId;
        responseListener = builder.responseListener;
    }

    @Override
    public String getUrl() {
        // Every request of this type goes to the same path under whatever base URL the Builder was
        // given.
        return super.getUrl() + "/interf/device/push/update";
    }

    @Override
    public byte[] getBody() {
        // excludeFieldsWithoutExposeAnnotation keeps the listener and any inherited request state
        // out of the body.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gson.toJson(this).getBytes();
    }

    @Override
    protected Response<MfaResponseUpdatePushInfo> parseNetworkResponse(NetworkResponse response) {
        try {
            // Any failure while turning the body into the response object becomes a Volley error
            // result and does not escape. The null cache entry means the reply is not cached.
            return Response.success(new Gson().fromJson(new String(response.data),
                MfaResponseUpdatePushInfo.class), null);
        } catch (Exception e) {
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected void deliverResponse(MfaResponseUpdatePushInfo response) {
        // A request built without setResponseListener still runs, but its parsed reply is dropped
        // here.
        if (responseListener != null) {
            responseListener.onResponse(response);
        }
    }

    public static final class Builder {
        private Context context;
        private String url;
        private String pushId;

        private Response.Listener<MfaResponseUpdatePushInfo> responseListener;
        private Response.ErrorListener errorListener;
        private String appId;

        public Builder(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        /**
         * The token is stored as pushId, which is also the JSON key it is sent under.
         */
        public Builder setPushToken(String pushId) {
            this.pushId = pushId;
            return this;
        }

        public Builder setResponseListener(Response.Listener<MfaResponseUpdatePushInfo> responseListener) {
            this.responseListener = responseListener;
            return this;
        }

        public Builder setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public MfaRequestUpdatePushInfo build() {
            return new MfaRequestUpdatePushInfo(this);
        }
    }
}
