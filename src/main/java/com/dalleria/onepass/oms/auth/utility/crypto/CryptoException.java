/*
 * A checked exception that holds a message, or a numeric code turned into decimal text (for
 * example, 402 becomes "402").
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

public class CryptoException extends Exception
{
    private static final long serialVersionUID = 1L;
    
    public CryptoException() {
    }
    
    public CryptoException(final String s) {
        super(s);
    }
    
    public CryptoException(final int n) {
        super(Integer.toString(n));
    }
}
