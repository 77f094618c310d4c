package com.dalleria.onepass.oms.asm.context;

import com.google.gson.JsonSyntaxException;
import com.dalleria.onepass.oms.asm.register.AuthenticatorInstaller;
import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;
import com.dalleria.onepass.oms.asm.utility.JsonHelper;
import com.dalleria.onepass.oms.auth.utility.crypto.KeyAliasDecoder;

import java.io.UnsupportedEncodingException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>CustomChallengeContext holds the sub-fields mentioned below.
 * 1. <tt>serverChallenge</tt>
 * 2. <tt>customData</tt>, optional field
 * 3. <tt>extension</tt>, optional field
 * 4. <tt>customChallengeVersion</tt>
 */
public class CustomChallengeContext {
    /**
     * Server challenge, base64url encoded.
     */
    private String serverChallenge;

    /**
     * Custom data, base64url encoded.
     */
    private String customData;

    /**
     * Optional extension data, base64url encoded.
     */
    private String extension;

    /**
     * Version of the custom challenge.
     */
    private String customChallengeVersion;


    /**
     * Getter for <tt>serverChallenge</tt>. Get base64url-encoded challenge in {@link String} type.
     *
     * @return the base64url-encoded challenge
     */
    public String getServerChallenge() {
        return this.serverChallenge;
    }

    /**
     * Getter for <tt>serverChallenge</tt>. Get bytes array from base64url-encoded challenge
     *
     * @return a byte array mapped from the challenge.
     */
    public byte[] getServerChallengeBytes() {
        return Base64URLHelper.decode(this.serverChallenge);
    }

    /**
     * Setter for <tt>serverChallenge</tt>. Set challenge to the member.
     *
     * @param challenge a challenge received from server.
     */
    public void setServerChallenge(String challenge) {
        this.serverChallenge = challenge;
    }

    /**
     * Getter for <tt>customData</tt>. Get b64-encoded customData.
     *
     * @return b64-encoded data
     */
    public String getCustomData() {
        return customData;
    }

    /**
     * Set customData field
     *
     * @param customData set b64-encoded customData to <tt>customData</tt>
     */
    public void setCustomData(String customData) {
        this.customData = customData;
    }

    /**
     * Getter for <tt>extension</tt>.
     *
     * @return extension data
     */
    public String getExtension() {
        return extension;
    }

    /**
     * Setter for <tt>extension</tt>.
     *
     * @param extension extension data to set to internal member.
     */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setCustomChallengeVersion(String customChallengeVersion) {
        this.customChallengeVersion = customChallengeVersion;
    }

    public String getCustomChallengeVersion() {
        return customChallengeVersion;
    }

    /**
     * Decodes <tt>customData</tt> into a string.
     *
     * @return the decoded customData, or null when it is empty
     */
    public String getCustomDataMsg() {
        try {
            if (customData == null || customData.trim().length() == 0)
                return null;
            return new String(Base64URLHelper.decode(this.customData),
                    KeyAliasDecoder.decode(""));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encodes the given message into <tt>customData</tt>.
     *
     * @param msg message to encode
     */
    public void setCustomDataMsg(String msg) {
        try {
            this.customData = Base64URLHelper.encodeToString(msg.getBytes(AuthenticatorInstaller.decode("")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes <tt>extension</tt> into a string.
     *
     * @return the decoded extension, or null when it is empty
     */
    public String getExtensionMsg() {
        try {
            if (extension == null || extension.trim().length() == 0)
                return null;
            return new String(Base64URLHelper.decode(this.extension),
                    KeyAliasDecoder.decode(""));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encodes the given message into <tt>extension</tt>.
     *
     * @param msg message to encode
     */
    public void setExtensionMsg(String msg) {
        try {
            this.extension = Base64URLHelper.encodeToString(msg.getBytes(AuthenticatorInstaller.decode("")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Getter for customChallenge.
     *
     * @return a b64encoded byte array instance of custom challenge
     */
    public String getCustomChallenge() {
        try {
            return Base64URLHelper.encodeToString(getCustomChallengeBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Getter for custom challenge bytes: a MAC keyed with the server challenge over customData and extension.
     *
     * @return a bytes instance of custom challenge
     */
    public byte[] getCustomChallengeBytes() {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(serverChallenge.getBytes(KeyAliasDecoder.decode("")), AuthenticatorInstaller.decode(""));
            Mac mac = Mac.getInstance(KeyAliasDecoder.decode(""));
            mac.init(signingKey);
            if (customData != null && customData.length() != 0)
                mac.update(customData.getBytes());
            if (extension != null && extension.length() != 0)
                mac.update(extension.getBytes());
            return mac.doFinal();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A function to compare input data with generated customChallenge value
     *
     * @param customChallenge the input value made by server
     * @return a boolean which represent having equality to inner customChallenge(true) or not(false).
     */
    public boolean verifyCustomChallenge(String customChallenge) {
        if (customChallenge == null)
            return false;
        try {
            return customChallenge.equals(getCustomChallenge());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * This function returns Java Object of this class as JSON format in String.
     *
     * @return JSON string represents the object of this class.
     */
    public String toJSON() {
        return JsonHelper.gson.toJson(CustomChallengeContext.this);
    }

    /**
     * static factory method to construct CustomChallengeContext instance from JSON string.
     *
     * @param strJson a JSON string that should represent as CustomChallengeContext object.
     * @return an instance of CustomChallengeContext
     * @throws JsonSyntaxException a exception occur when the string is not formatted well
     */
    public static CustomChallengeContext fromJSON(String strJson) throws JsonSyntaxException {
        return JsonHelper.gson.fromJson(strJson, CustomChallengeContext.class);
    }
}
