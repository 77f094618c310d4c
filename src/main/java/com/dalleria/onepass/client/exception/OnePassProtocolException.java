/*
 * Subclass that hands a caller-chosen code and message to the parent.
 */
package com.dalleria.onepass.client.exception;

public class OnePassProtocolException extends OnePassException
{
    public OnePassProtocolException(int errorCode, String message)
    {
        super(errorCode, message);
    }
}
