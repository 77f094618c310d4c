package com.dalleria.onepass.oms.auth.storage;

import com.dalleria.oms.BuildConfig;
import com.dalleria.onepass.oms.auth.utility.crypto.KeyAliasDecoder;

import java.util.Arrays;

/**
 * Class AuthRecord holds the data of an authenticator record.
 */
public class AuthRecord {

    private byte[] nonce;
    private int status;
    /**
     * sign counter
     */
    private int counter;
    private byte[] signature;
    private long timestamp;
    private byte[] publicKey;

    /**
     * @param nonce byte array value
     */
    public void setNonce(byte[] nonce) {
        this.nonce = nonce;
    }

    /**
     * @param status integer value
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @param counter sign counter  value
     */
    public void setCounter(int counter) {
        this.counter = counter;
    }

    /**
     * @param signature byte array
     */
    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    /**
     * @param timestamp as long
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @param publicKey as byte array
     */
    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * @return nonce as byte array
     */
    public byte[] getNonce() {
        return this.nonce;
    }

    /**
     * @return status value
     */
    public int getStatus() {
        return status;
    }

    /**
     * @return counter value
     */
    public int getCounter() {
        return this.counter;
    }

    /**
     * @return signature as byte array
     */
    public byte[] getSignature() {
        return signature;
    }

    /**
     * @return timestamp as long value
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @return public key as byte array
     */
    public byte[] getPublicKey() {
        return publicKey;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(BuildConfig.decodeString(""));
        sb.append(Arrays.toString(nonce));
        sb.append(KeyAliasDecoder.decodeString(""));
        sb.append(status);
        sb.append(BuildConfig.decodeString(""));
        sb.append(counter);
        sb.append(KeyAliasDecoder.decodeString(""));
        sb.append(Arrays.toString(signature));
        sb.append(BuildConfig.decodeString(""));
        sb.append(timestamp);
        sb.append(KeyAliasDecoder.decodeString(""));
        sb.append(Arrays.toString(publicKey));
        sb.append(BuildConfig.decodeString(""));

        return sb.toString();
    }
}
