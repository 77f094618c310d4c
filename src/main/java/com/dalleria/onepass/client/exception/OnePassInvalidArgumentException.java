/*
 * Unlike the illegal-argument subclass, the caller picks the error code here.
 */
package com.dalleria.onepass.client.exception;

public class OnePassInvalidArgumentException extends OnePassException
{
    public OnePassInvalidArgumentException(int errorCode, String message)
    {
        super(errorCode, message);
    }
}
