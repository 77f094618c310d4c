/*
 * Checked exception that pairs a message with an integer error code, read back through getCode.
 */
package com.dalleria.onepass.client.exception;

import com.dalleria.onepass.client.constants.OnePassError;

public class OnePassException extends Exception
{
    private int errorCode;

    public OnePassException(String message)
    {
        super(message);
        // With no code given, the UNDEFINED_ERROR code is stored rather than leaving the field at
        // the int default.
        errorCode = OnePassError.UNDEFINED_ERROR.getCode();
    }

    public OnePassException(int errorCode, String message)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public int getCode() {
        return errorCode;
    }
}
