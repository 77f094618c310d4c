package com.dalleria.onepass.oms.auth.utility.crypto;

/**
 * A certificate's RSA public key (RSAPublicKey: modulus, public exponent), as BigNumber reads it.
 */
public class KeyData extends BigNumber {
    public KeyData(final byte[] array) throws OmsException {
        // All parsing is done in BigNumber. This class adds no fields.
        super(array);
    }
}
