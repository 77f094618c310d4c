package com.dalleria.mfa.constants;

/**
 * Errors of the MFA operations. The server's codes come from ServerError; the client's own errors
 * use codes of zero and below. setResultCode and setResultMessage carry the code and message of
 * the error that actually occurred (e.g. a OnePass code), while valueOf matches the fixed code.
 */
public enum MfaError {
    NO_ERROR(0, "No error"),
    UNKNOWN_ERROR(-1, "Unknown error"),
    USER_CANCELED(-2, "Canceled by the user"),
    NO_REGISTERED_USER(-3, "No registered user"),
    FAILED_TO_SEND_HTTP_REQUEST(-4, "Failed to send the HTTP request"),
    FAILED_TO_EXECUTE_SQL(-5, "Failed to execute SQL"),
    MFA_SERVER_RESPONSE_ERROR(-6, "MFA server responded with an error"),
    FAILED_TO_REPORT_TRANSACTION_STATUS(-7, "Failed to report the transaction status"),
    ONEPASS_SERVER_RESPONSE_ERROR(-8, "OnePass responded with an error"),

    /**
     * These take their codes from ServerError, so valueOf finds them by the server's code.
     */
    UNREGISTERED_MFA_USER(ServerError.MFA_SERVER_ERROR_UNREGISTERED_USER, "Unregistered MFA user"),
    NO_REGISTERED_AUTHENTICATOR(ServerError.MFA_SERVER_ERROR_NO_REGISTERED_AUTHENTICATOR, "No registered authenticator"),
    UNREGISTERED_AUTHENTICATOR(ServerError.ONEPASS_SERVER_ERROR_UNREGISTERED_AUTHENTICATOR, "Unregistered authenticator"),
    UNREGISTERED_ONEPASS_USER(ServerError.ONEPASS_SERVER_ERROR_UNREGISTERED_USER, "Unregistered OnePass user");

    private final int code;
    private int resultCode;
    private String resultMessage;

    MfaError(int code, String resultMessage) {
        this.code = code;
        // resultCode starts as the fixed code; the setters change resultCode and resultMessage,
        // never code.
        this.resultCode = code;
        this.resultMessage = resultMessage;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * The constant is shared, so a value set here stays for every later reader until set again.
     */
    public MfaError setResultCode(int resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public MfaError setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
        return this;
    }

    /**
     * The error whose code is the given one; a code no error has gives UNKNOWN_ERROR.
     */
    public static MfaError valueOf(int code) {
        // Compares the fixed code only, so a changed resultCode never affects the lookup.
        for (MfaError error : values()) {
            if (error.code == code) {
                return error;
            }
        }
        return UNKNOWN_ERROR;
    }
}
