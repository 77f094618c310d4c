package com.dalleria.onepass.oms.auth.storage;

import com.dalleria.oms.BuildConfig;
import com.dalleria.onepass.oms.auth.utility.crypto.KeyAliasDecoder;

import java.util.Arrays;

/**
 * Class AuthRecord holds the data of an authenticator record.
 */
public class AuthRecord {

    private byte[] passcode;
    private int userVerify;
    /**
     * token lifetime
     */
    private int tokenLifetime;
    private byte[] tokenValue;
    private long tokenCreationTime;
    private byte[] aaid;

    /**
     * @param passcode byte array value
     */
    public void setPasscode(byte[] passcode) {
        this.passcode = passcode;
    }

    /**
     * @param userVerify user verify value
     */
    public void setUserVerify(int userVerify) {
        this.userVerify = userVerify;
    }

    /**
     * @param tokenLifetime token lifetime value
     */
    public void setTokenLifetime(int tokenLifetime) {
        this.tokenLifetime = tokenLifetime;
    }

    /**
     * @param tokenValue token value as byte array
     */
    public void setTokenValue(byte[] tokenValue) {
        this.tokenValue = tokenValue;
    }

    /**
     * @param tokenCreationTime token creation time as long
     */
    public void setTokenCreationTime(long tokenCreationTime) {
        this.tokenCreationTime = tokenCreationTime;
    }

    /**
     * @param aaid as byte array
     */
    public void setAaid(byte[] aaid) {
        this.aaid = aaid;
    }

    /**
     * @return passcode as byte array
     */
    public byte[] getPasscode() {
        return this.passcode;
    }

    /**
     * @return user verify value
     */
    public int getUserVerify() {
        return userVerify;
    }

    /**
     * @return token lifetime value
     */
    public int getTokenLifetime() {
        return this.tokenLifetime;
    }

    /**
     * @return token value as byte array
     */
    public byte[] getTokenValue() {
        return tokenValue;
    }

    /**
     * @return token creation time as long value
     */
    public long getTokenCreationTime() {
        return tokenCreationTime;
    }

    /**
     * @return aaid as byte array
     */
    public byte[] getAaid() {
        return aaid;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(BuildConfig.decodeString(""));
        sb.append(Arrays.toString(passcode));
        sb.append(KeyAliasDecoder.decodeString(""));
        sb.append(userVerify);
        sb.append(BuildConfig.decodeString(""));
        sb.append(tokenLifetime);
        sb.append(KeyAliasDecoder.decodeString(""));
        sb.append(Arrays.toString(tokenValue));
        sb.append(BuildConfig.decodeString(""));
        sb.append(tokenCreationTime);
        sb.append(KeyAliasDecoder.decodeString(""));
        sb.append(Arrays.toString(aaid));
        sb.append(BuildConfig.decodeString(""));

        return sb.toString();
    }
}
