/*
 * Checked exception used by the client operations to reject invalid input while carrying a UAF
 * error code.
 */
package com.dalleria.onepass.client.fido.uaf.exception;

import com.dalleria.onepass.client.fido.uaf.constants.ErrorCode;

/**
 * Exception carrying the UAF protocol error code
 */

public class UafProtocolException extends Exception {
    /**
     * The code is fixed at ErrorCode.UAF_PROTOCOL_ERROR for every instance; the constructor only
     * sets the message, so callers cannot choose another code.
     */
    private final short errorCode = ErrorCode.UAF_PROTOCOL_ERROR.getCode();

    public UafProtocolException(String message) {
        super(message);
    }

    public short getErrorCode() {
        return errorCode;
    }
}
