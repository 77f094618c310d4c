package com.dalleria.onepass.oms.auth.storage;

import com.dalleria.onepass.oms.asm.command.AuthenticateOut;
import com.dalleria.onepass.oms.asm.context.SPassAdditionalDataContext;

import java.util.Arrays;

/**
 * Class AuthResponse holds the fields of an authenticator response.
 */
public class AuthResponse {

    private byte[] assertion;
    private boolean success;
    private boolean userPresent;
    private byte[] signature;
    private short authenticatorIndex;
    private byte version;
    private short attestationType;
    private short keyLength;
    private byte[] challenge;
    private short sequence;
    private short errorCode;
    private byte resultCode;
    private short policy;
    private int timestamp;
    private short retryCount;
    private int flags;
    private byte[] publicKey;

    public void setAssertion(byte[] assertion) {
        this.assertion = assertion;
    }

    /**
     * @param signature signature value
     */
    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    /**
     * @param version version value
     */
    public void setVersion(byte version) {
        this.version = version;
    }

    /**
     * @param attestationType attestation type
     */
    public void setAttestationType(short attestationType) {
        this.attestationType = attestationType;
    }

    /**
     * @param keyLength key length
     */
    public void setKeyLength(short keyLength) {
        this.keyLength = keyLength;
    }

    /**
     * @param resultCode result code value
     */
    public void setResultCode(byte resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * @param flags flag value
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * @param timestamp as integer value
     */
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @param challenge byte array
     */
    public void setChallenge(byte[] challenge) {
        this.challenge = challenge;
    }

    /**
     * @param authenticatorIndex authenticator index
     */
    public void setAuthenticatorIndex(short authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setUserPresent(boolean userPresent) {
        this.userPresent = userPresent;
    }

    /**
     * @param sequence sequence value
     */
    public void setSequence(short sequence) {
        this.sequence = sequence;
    }

    /**
     * @param errorCode authenticator error
     */
    public void setErrorCode(short errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * @param policy authenticator policy
     */
    public void setPolicy(short policy) {
        this.policy = policy;
    }

    /**
     * @param retryCount representing retry count
     */
    public void setRetryCount(short retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * @param publicKey public key as byte array
     */
    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * @return assertion as byte array
     */
    public byte[] getAssertion() {
        return assertion;
    }

    /**
     * @return signature as byte array
     */
    public byte[] getSignature() {
        return signature;
    }

    /**
     * @return byte value for version
     */
    public byte getVersion() {
        return version;
    }

    /**
     * @return attestation type as short value
     */
    public short getAttestationType() {
        return attestationType;
    }

    /**
     * @return key length as short value
     */
    public short getKeyLength() {
        return keyLength;
    }

    /**
     * @return byte value for result code
     */
    public byte getResultCode() {
        return resultCode;
    }

    /**
     * @return integer flag value
     */
    public int getFlags() {
        return flags;
    }

    /**
     * @return timestamp as integer value
     */
    public int getTimestamp() {
        return timestamp;
    }

    /**
     * @return challenge as byte array
     */
    public byte[] getChallenge() {
        return challenge;
    }

    /**
     * @return authenticator index as short number
     */
    public short getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    /**
     * @return boolean
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * @return boolean
     */
    public boolean isUserPresent() {
        return userPresent;
    }

    /**
     * @return sequence value
     */
    public short getSequence() {
        return sequence;
    }

    /**
     * @return error code
     */
    public short getErrorCode() {
        return errorCode;
    }

    /**
     * @return policy
     */
    public short getPolicy() {
        return policy;
    }

    /**
     * retry count
     */
    public short getRetryCount() {
        return retryCount;
    }

    /**
     * public key
     */
    public byte[] getPublicKey() {
        return publicKey;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(AuthenticateOut.xorDecode(""));
        sb.append(Arrays.toString(assertion));
        sb.append(SPassAdditionalDataContext.xorDecode(""));
        sb.append(version);
        sb.append(AuthenticateOut.xorDecode(""));
        sb.append(Arrays.toString(signature));
        sb.append(SPassAdditionalDataContext.xorDecode(""));
        sb.append(Arrays.toString(publicKey));
        sb.append(AuthenticateOut.xorDecode(""));
        sb.append(timestamp);
        sb.append(SPassAdditionalDataContext.xorDecode(""));
        sb.append(keyLength);
        sb.append(AuthenticateOut.xorDecode(""));
        sb.append(attestationType);
        sb.append(SPassAdditionalDataContext.xorDecode(""));
        sb.append(resultCode);
        sb.append(AuthenticateOut.xorDecode(""));
        sb.append(flags);
        sb.append(SPassAdditionalDataContext.xorDecode(""));
        sb.append(sequence);
        sb.append(AuthenticateOut.xorDecode(""));

        sb.append(errorCode);
        sb.append(SPassAdditionalDataContext.xorDecode(""));
        sb.append(retryCount);
        sb.append(AuthenticateOut.xorDecode(""));
        sb.append(authenticatorIndex);
        sb.append(SPassAdditionalDataContext.xorDecode(""));
        sb.append(policy);
        sb.append(AuthenticateOut.xorDecode(""));
        sb.append(Arrays.toString(challenge));
        sb.append(SPassAdditionalDataContext.xorDecode(""));
        sb.append(success);
        sb.append(AuthenticateOut.xorDecode(""));
        sb.append(userPresent);
        sb.append(SPassAdditionalDataContext.xorDecode(""));

        return sb.toString();
    }
}
