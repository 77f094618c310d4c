/*
 * Subclass whose code is always the ILLEGAL_ARGUMENT_ERROR code, so callers supply only the
 * message.
 */
package com.dalleria.onepass.client.exception;

import com.dalleria.onepass.client.constants.OnePassError;

public class OnePassIllegalArgumentException extends OnePassException
{
    public OnePassIllegalArgumentException(String message)
    {
        super(OnePassError.ILLEGAL_ARGUMENT_ERROR.getCode(), message);
    }
}
