/*
 * Describes one OnePass request and is read-only once built; Builder checks, per method, that the
 * needed values are present. The processor reads it through the getters. The method chooses
 * between a service request and a given transaction ID, the operation chooses the service command,
 * and the listeners receive the outcome and confirmation prompts.
 */
package com.dalleria.onepass.client;

import android.text.TextUtils;

import com.dalleria.onepass.client.exception.OnePassIllegalArgumentException;
import com.dalleria.onepass.data.OnePassErrorResponse;
import com.dalleria.onepass.data.OnePassResponse;

/**
 * OnePassClient.execute 로 실행할 요청. Builder 로 생성한다.
 */
public class OnePassRequest {

    /** 요청 방식 */
    public enum Method {
        /**
         * Only DEFAULT needs an operation and only TRANSACTION_ID needs a transaction ID at build
         * time; PUSH_MESSAGE and QR_CODE need just a server URL.
         */
        DEFAULT,
        TRANSACTION_ID,
        PUSH_MESSAGE,
        QR_CODE
    }

    /** 요청 작업 (Method.DEFAULT 에서 사용) */
    public enum Operation {
        /**
         * Selects the service command: REGISTRATION sends requestServiceRegist, AUTHENTICATION
         * sends requestServiceAuth, and DEREGISTRATION sends requestServiceRelease.
         */
        REGISTRATION,
        AUTHENTICATION,
        DEREGISTRATION
    }

    /** 요청 결과 수신 */
    public interface ResponseListener {
        void onSuccess(OnePassResponse response);

        void onFailure(OnePassErrorResponse response);
    }

    /** 거래 확인 내용 표시 후 사용자의 확인/취소를 callback 으로 전달한다. */
    public interface TransactionConfirmationListener {
        void onConfirm(String confirmationText, UserConfirmCallback callback);
    }

    public interface UserConfirmCallback {
        void confirm();

        void cancel();
    }

    /**
     * None of these fields has a setter, so a built request changes only through the array
     * returned by getUserVerificationMethods, which is the builder's own array.
     */
    private final Method method;
    private Operation operation;
    private String serverUrl;
    private String pushDeviceToken;
    private String transactionId;
    private String serviceTransactionId;
    private String userId;
    private String siteId;
    private String serviceId;
    private String[] userVerificationMethods;
    private ResponseListener responseListener;
    private TransactionConfirmationListener transactionConfirmationListener;

    private OnePassRequest(Builder builder) {
        this.method = builder.method;
        this.operation = builder.operation;
        this.serverUrl = builder.serverUrl;
        this.pushDeviceToken = builder.pushDeviceToken;
        this.transactionId = builder.transactionId;
        this.serviceTransactionId = builder.serviceTransactionId;
        this.userId = builder.userId;
        this.siteId = builder.siteId;
        this.serviceId = builder.serviceId;
        this.userVerificationMethods = builder.userVerificationMethods;
        this.responseListener = builder.responseListener;
        this.transactionConfirmationListener = builder.transactionConfirmationListener;
    }

    public Method getMethod() { return method; }
    public Operation getOperation() { return operation; }
    public String getServerUrl() { return serverUrl; }
    public String getPushDeviceToken() { return pushDeviceToken; }
    public String getTransactionId() { return transactionId; }
    public String getServiceTransactionId() { return serviceTransactionId; }
    public String getUserId() { return userId; }
    public String getSiteId() { return siteId; }
    public String getServiceId() { return serviceId; }
    public String[] getUserVerificationMethods() { return userVerificationMethods; }
    public ResponseListener getResponseListener() { return responseListener; }
    public TransactionConfirmationListener getTransactionConfirmationListener() { return transactionConfirmationListener; }

    /**
     * Collects values through chained setters; nothing is checked until build, and one builder can
     * build several requests that share its array and listeners.
     */
    public static class Builder {
        private final Method method;
        private Operation operation;
        private String serverUrl;
        private String pushDeviceToken;
        private String transactionId;
        private String serviceTransactionId;
        private String userId;
        private String siteId;
        private String serviceId;
        private String[] userVerificationMethods;
        private ResponseListener responseListener;
        private TransactionConfirmationListener transactionConfirmationListener;

        /**
         * A null method is accepted here and is only rejected by build.
         */
        public Builder(Method method) {
            this.method = method;
        }

        public Builder setOperation(Operation operation) { this.operation = operation; return this; }
        public Builder setServerUrl(String serverUrl) { this.serverUrl = serverUrl; return this; }
        public Builder setPushDeviceToken(String pushDeviceToken) { this.pushDeviceToken = pushDeviceToken; return this; }
        public Builder setTransactionId(String transactionId) { this.transactionId = transactionId; return this; }
        public Builder setServiceTransactionId(String serviceTransactionId) { this.serviceTransactionId = serviceTransactionId; return this; }
        public Builder setUserId(String userId) { this.userId = userId; return this; }
        public Builder setSiteId(String siteId) { this.siteId = siteId; return this; }
        public Builder setServiceId(String serviceId) { this.serviceId = serviceId; return this; }
        public Builder setUserVerificationMethods(String[] methods) { this.userVerificationMethods = methods; return this; }
        public Builder setResponseListener(ResponseListener listener) { this.responseListener = listener; return this; }
        public Builder setTransactionConfirmationListener(TransactionConfirmationListener listener) { this.transactionConfirmationListener = listener; return this; }

        /**
         * @throws OnePassIllegalArgumentException 방식에 필요한 값이 없는 경우
         */
        public OnePassRequest build() throws OnePassIllegalArgumentException {
            // The checks run in this order, so the exception names the first missing value:
            // method, then serverUrl (null or empty), then the method-specific value. Example:
            // DEFAULT with neither operation nor serverUrl reports serverUrl.
            if (method == null) throw new OnePassIllegalArgumentException("method");
            if (TextUtils.isEmpty(serverUrl)) throw new OnePassIllegalArgumentException("serverUrl");
            if (method == Method.DEFAULT && operation == null) throw new OnePassIllegalArgumentException("operation");
            // For TRANSACTION_ID an empty string counts as missing, just as for serverUrl.
            if (method == Method.TRANSACTION_ID && TextUtils.isEmpty(transactionId)) throw new OnePassIllegalArgumentException("transactionId");
            return new OnePassRequest(this);
        }
    }
}
