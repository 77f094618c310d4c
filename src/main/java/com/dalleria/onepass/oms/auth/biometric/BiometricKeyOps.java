package com.dalleria.onepass.oms.auth.biometric;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

/**
 * Interface for key operations used by biometric authentication
 *
 */
public interface BiometricKeyOps
{

    /**
     * Returns the key
     *
     * @return key encoded in byte array
     */
    public byte[] getKey();

    /**
     * Sign on challenge
     *
     * @param challenge the value to sign
     * @return the signature in byte array
     * @throws SignatureException if signing fails
     */
    public byte[] sign(byte[] challenge) throws SignatureException;

    /**
     * Stores the key
     * 
     * @param applicationKeyEncoded the encoded key
     */
    public void storeKey(byte[] applicationKeyEncoded);

    /**
     * Verify key
     *
     * @param hashKeyExchangeKey the key to verify in byte array
     * @return Boolean value on whether the verification was a success or not
     */
    public boolean verify(byte[] hashKeyExchangeKey);

    public PrivateKey createPrivateKey(byte[] keyEncoded );

    public PublicKey createPublicKey( byte[] keyEncoded );

    public int getKeySize( byte[] keyEncoded );
}
