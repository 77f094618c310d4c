package com.dalleria.onepass.oms.auth.storage;

import com.dalleria.onepass.oms.asm.command.AuthenticateOut;
import com.dalleria.onepass.oms.asm.context.SPassAdditionalDataContext;

import java.util.Arrays;

/**
 * Class AuthResponse holds the fields of an authenticator response.
 */
public class AuthResponse {

    private byte[] aaid;
    private boolean attestFull;
    private boolean attestSurrogate;
    private byte[] attestationPrivateKey;
    private short authenticationAlg;
    private byte authenticatorIndex;
    private short authenticatorType;
    private short publicKeyAlg;
    private byte[] tcContentType;
    private short keyProtection;
    private short matcherProtection;
    private byte maxKeyHandles;
    private short authenticatorVersion;
    private int regCounter;
    private short tcDisplay;
    private int userVerification;
    private byte[] wrapKey;

    public void setAaid(byte[] aaid) {
        this.aaid = aaid;
    }

    /**
     * @param attestationPrivateKey attestation private key
     */
    public void setAttestationPrivateKey(byte[] attestationPrivateKey) {
        this.attestationPrivateKey = attestationPrivateKey;
    }

    /**
     * @param authenticatorIndex authenticator index
     */
    public void setAuthenticatorIndex(byte authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    /**
     * @param authenticatorType authenticator type
     */
    public void setAuthenticatorType(short authenticatorType) {
        this.authenticatorType = authenticatorType;
    }

    /**
     * @param publicKeyAlg public key algorithm and encoding
     */
    public void setPublicKeyAlg(short publicKeyAlg) {
        this.publicKeyAlg = publicKeyAlg;
    }

    /**
     * @param maxKeyHandles max key handles
     */
    public void setMaxKeyHandles(byte maxKeyHandles) {
        this.maxKeyHandles = maxKeyHandles;
    }

    /**
     * @param userVerification user verification
     */
    public void setUserVerification(int userVerification) {
        this.userVerification = userVerification;
    }

    /**
     * @param regCounter registration counter
     */
    public void setRegCounter(int regCounter) {
        this.regCounter = regCounter;
    }

    /**
     * @param tcContentType TC display content type
     */
    public void setTcContentType(byte[] tcContentType) {
        this.tcContentType = tcContentType;
    }

    /**
     * @param authenticationAlg authentication algorithm
     */
    public void setAuthenticationAlg(short authenticationAlg) {
        this.authenticationAlg = authenticationAlg;
    }

    public void setAttestFull(boolean attestFull) {
        this.attestFull = attestFull;
    }

    public void setAttestSurrogate(boolean attestSurrogate) {
        this.attestSurrogate = attestSurrogate;
    }

    /**
     * @param keyProtection key protection
     */
    public void setKeyProtection(short keyProtection) {
        this.keyProtection = keyProtection;
    }

    /**
     * @param matcherProtection matcher protection
     */
    public void setMatcherProtection(short matcherProtection) {
        this.matcherProtection = matcherProtection;
    }

    /**
     * @param authenticatorVersion authenticator version
     */
    public void setAuthenticatorVersion(short authenticatorVersion) {
        this.authenticatorVersion = authenticatorVersion;
    }

    /**
     * @param tcDisplay TC display
     */
    public void setTcDisplay(short tcDisplay) {
        this.tcDisplay = tcDisplay;
    }

    /**
     * @param wrapKey wrap key as byte array
     */
    public void setWrapKey(byte[] wrapKey) {
        this.wrapKey = wrapKey;
    }

    /**
     * @return aaid as byte array
     */
    public byte[] getAaid() {
        return aaid;
    }

    /**
     * @return attestation private key as byte array
     */
    public byte[] getAttestationPrivateKey() {
        return attestationPrivateKey;
    }

    /**
     * @return byte value for authenticator index
     */
    public byte getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    /**
     * @return authenticator type as short value
     */
    public short getAuthenticatorType() {
        return authenticatorType;
    }

    /**
     * @return public key algorithm and encoding as short value
     */
    public short getPublicKeyAlg() {
        return publicKeyAlg;
    }

    /**
     * @return byte value for max key handles
     */
    public byte getMaxKeyHandles() {
        return maxKeyHandles;
    }

    /**
     * @return integer user verification value
     */
    public int getUserVerification() {
        return userVerification;
    }

    /**
     * @return registration counter as integer value
     */
    public int getRegCounter() {
        return regCounter;
    }

    /**
     * @return TC display content type as byte array
     */
    public byte[] getTcContentType() {
        return tcContentType;
    }

    /**
     * @return authentication algorithm as short number
     */
    public short getAuthenticationAlg() {
        return authenticationAlg;
    }

    /**
     * @return boolean
     */
    public boolean isAttestFull() {
        return attestFull;
    }

    /**
     * @return boolean
     */
    public boolean isAttestSurrogate() {
        return attestSurrogate;
    }

    /**
     * @return key protection value
     */
    public short getKeyProtection() {
        return keyProtection;
    }

    /**
     * @return matcher protection
     */
    public short getMatcherProtection() {
        return matcherProtection;
    }

    /**
     * @return authenticator version
     */
    public short getAuthenticatorVersion() {
        return authenticatorVersion;
    }

    /**
     * TC display
     */
    public short getTcDisplay() {
        return tcDisplay;
    }

    /**
     * wrap key
     */
    public byte[] getWrapKey() {
        return wrapKey;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(AuthenticateOut.xorDecode(""));
        sb.append(Arrays.toString(aaid));
        sb.append(SPassAdditionalDataContext.xorDecode(""));
        sb.append(authenticatorIndex);
        sb.append(AuthenticateOut.xorDecode(""));
        sb.append(Arrays.toString(attestationPrivateKey));
        sb.append(SPassAdditionalDataContext.xorDecode(""));
        sb.append(Arrays.toString(wrapKey));
        sb.append(AuthenticateOut.xorDecode(""));
        sb.append(regCounter);
        sb.append(SPassAdditionalDataContext.xorDecode(""));
        sb.append(publicKeyAlg);
        sb.append(AuthenticateOut.xorDecode(""));
        sb.append(authenticatorType);
        sb.append(SPassAdditionalDataContext.xorDecode(""));
        sb.append(maxKeyHandles);
        sb.append(AuthenticateOut.xorDecode(""));
        sb.append(userVerification);
        sb.append(SPassAdditionalDataContext.xorDecode(""));
        sb.append(keyProtection);
        sb.append(AuthenticateOut.xorDecode(""));

        sb.append(matcherProtection);
        sb.append(SPassAdditionalDataContext.xorDecode(""));
        sb.append(tcDisplay);
        sb.append(AuthenticateOut.xorDecode(""));
        sb.append(authenticationAlg);
        sb.append(SPassAdditionalDataContext.xorDecode(""));
        sb.append(authenticatorVersion);
        sb.append(AuthenticateOut.xorDecode(""));
        sb.append(Arrays.toString(tcContentType));
        sb.append(SPassAdditionalDataContext.xorDecode(""));
        sb.append(attestFull);
        sb.append(AuthenticateOut.xorDecode(""));
        sb.append(attestSurrogate);
        sb.append(SPassAdditionalDataContext.xorDecode(""));

        return sb.toString();
    }
}
