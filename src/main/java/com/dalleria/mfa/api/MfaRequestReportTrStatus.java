/*
 * Builds and sends a report of a transaction's status. The Builder takes the base URL in its
 * constructor and everything else through setters. build passes the Builder to the private
 * constructor, which turns the TransactionStatus into its code string. The six @Expose fields
 * become the JSON body posted to the fixed report path, and the parsed MfaResponseReportTrStatus
 * goes to the response listener.
 */
package com.dalleria.mfa.api;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.dalleria.mfa.constants.MfaProtocol;

public class MfaRequestReportTrStatus extends MfaRequest<MfaResponseReportTrStatus> implements MfaProtocol {

    @Expose private String transactionId;
    /**
     * Holds the code string taken from the TransactionStatus rather than the status object, so the
     * body carries only that code.
     */
    @Expose private String trStatus;
    @Expose private String deviceId;
    @Expose private String username;
    @Expose private String errStatusCode;
    @Expose private String errStatusMsg;
    private Response.Listener<MfaResponseReportTrStatus> responseListener;

    private MfaRequestReportTrStatus(Builder builder) {
        super(builder.url, builder.errorListener);
        this.transactionId = builder.transactionId;
        // setTransactionStatus must be called before build, because a null status makes this line
        // throw NullPointerException.
        this.trStatus = builder.transactionStatus.getCode();
        this.deviceId = builder.deviceId;
        this.username = builder.username;
        // Builder names differ from the JSON keys. Gson uses these field names, so errorCode is
        // sent as errStatusCode and errorMessage as errStatusMsg.
        this.errStatusCode = builder.errorCode;
        this.errStatusMsg = builder.errorMessage;
        this.responseListener = builder.responseListener;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/interf/device/report/trx/status";
    }
    @Override
    public byte[] getBody() {
        // Optional fields left unset, such as the error code and message, are omitted from the
        // JSON because Gson skips nulls by default.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String json = gson.toJson(this);
        return json.getBytes();
    }
    @Override
    protected Response<MfaResponseReportTrStatus> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data);
            Gson gson = new Gson();
            // Parse failures are wrapped in a VolleyError, and the null cache entry keeps the
            // reply out of Volley's cache.
            return Response.success(gson.fromJson(json, MfaResponseReportTrStatus.class), null);
        } catch (Exception e) {
            return Response.error(new VolleyError(e));
        }
    }
    @Override
    protected void deliverResponse(MfaResponseReportTrStatus response) {
        if(null != responseListener) {
            responseListener.onResponse(response);
        }
    }

    public static class Builder {
        private String url;
        private String transactionId;
        private TransactionStatus transactionStatus;
        private String deviceId;
        private String username;
        private String errorCode;
        private String errorMessage;
        private Response.Listener<MfaResponseReportTrStatus> responseListener;
        private Response.ErrorListener errorListener;
        /**
         * The URL is the only value required at construction. Every other field may stay null
         * except the transaction status, which the request constructor dereferences.
         */
        public Builder(String url) {
            this.url = url;
        }
        public Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }
        public Builder setTransactionStatus(TransactionStatus transactionStatus) {
            this.transactionStatus = transactionStatus;
            return this;
        }
        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }
        public Builder setUserName(String userName) {
            this.username = userName;
            return this;
        }
        public Builder setErrorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }
        public Builder setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }
        public Builder setResponseListener(Response.Listener<MfaResponseReportTrStatus> responseListener) {
            this.responseListener = responseListener;
            return this;
        }
        public Builder setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public MfaRequestReportTrStatus build() {
            return new MfaRequestReportTrStatus(this);
        }
    }
}
