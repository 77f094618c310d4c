package com.dalleria.mfa.exception;

/**
 * Base of the MFA exceptions; code carries an error code such as an HTTP status where the caller
 * has one.
 */
public class MfaException extends Exception {

    private final int code;

    public MfaException(String msg) {
        // Without a given code the code is -1.
        this(-1, msg);
    }

    public MfaException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
