/*
 * Exception carrying a message for a protocol error, built on MfaException.
 */
package com.dalleria.mfa.exception;

public class MfaProtocolException extends MfaException {
    public MfaProtocolException(String msg) {
        super(msg);
    }
}
