package com.dalleria.mfa.exception;

import com.dalleria.mfa.constants.MfaError;

/**
 * Thrown (or completed exceptionally) when a step of an MFA operation fails with an MfaError.
 */
public class MfaOperateException extends MfaException {

    private final MfaError mfaError;

    public MfaOperateException(MfaError mfaError) {
        // Code and message are read now, so later changes to the shared error do not reach this
        // exception.
        super(mfaError.getResultCode(), mfaError.getResultMessage());
        this.mfaError = mfaError;
    }

    public MfaError getMfaError() {
        return mfaError;
    }
}
