/*
 * Exception carrying a message for an invalid argument, built on MfaException.
 */
package com.dalleria.mfa.exception;

public class MfaIllegalArgumentException extends MfaException {
    public MfaIllegalArgumentException(String msg) {
        super(msg);
    }
}
