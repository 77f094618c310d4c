package com.dalleria.onepass.oms.auth.storage;

import com.dalleria.onepass.oms.asm.command.AuthenticateOut;
import com.dalleria.onepass.oms.auth.message.AuthInfoProvider;

import java.util.Arrays;

public class AuthenticatorRecord {
    private byte[] keyHandle;
    private int majorVersion;
    private int minorVersion;
    private int regCounter;
    private byte authIndex;
    private byte publicKeyAlg;
    private byte keyProtection;
    private byte tcDisplay;
    private byte userVerification;

    public byte [] getKeyHandle() {
        return keyHandle;
    }
    public byte getAuthIndex() {
        return authIndex;
    }
    public byte getPublicKeyAlg() {
        return publicKeyAlg;
    }
    public byte getKeyProtection() {
        return keyProtection;
    }
    public byte getTcDisplay() {
        return tcDisplay;
    }
    public int getRegCounter() {
        return regCounter;
    }
    public byte getUserVerification() {
        return userVerification;
    }
    public int getMajorVersion() { return majorVersion; }
    public int getMinorVersion() { return minorVersion; }

    public void setKeyHandle(byte[] handle) {
        keyHandle = handle;
    }
    public void setAuthIndex(byte idx) {
        authIndex = idx;
    }
    public void setPublicKeyAlg(byte alg) {
        publicKeyAlg = alg;
    }
    public void setKeyProtection(byte key) {
        keyProtection = key;
    }
    public void setTcDisplay(byte disp) {
        tcDisplay = disp;
    }
    public void setRegCounter(int cntr) {
        regCounter = cntr;
    }
    public void setUserVerification(byte ver) {
        userVerification = ver;
    }
    public void setMajorVersion(int ver) { majorVersion = ver; }
    public void setMinorVersion(int ver) { minorVersion = ver; }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(AuthenticateOut.xorDecode(""));
        builder.append(Arrays.toString(keyHandle));
        builder.append(AuthInfoProvider.decodeString(""));
        builder.append(majorVersion);
        builder.append(AuthenticateOut.xorDecode(""));
        builder.append(minorVersion);
        builder.append(AuthInfoProvider.decodeString(""));
        builder.append(regCounter);
        builder.append(AuthenticateOut.xorDecode(""));
        builder.append(authIndex);
        builder.append(AuthInfoProvider.decodeString(""));
        builder.append(publicKeyAlg);
        builder.append(AuthenticateOut.xorDecode(""));
        builder.append(keyProtection);
        builder.append(AuthInfoProvider.decodeString(""));
        builder.append(tcDisplay);
        builder.append(AuthenticateOut.xorDecode(""));
        builder.append(userVerification);
        builder.append(AuthInfoProvider.decodeString(""));
        return builder.toString();
    }
}
