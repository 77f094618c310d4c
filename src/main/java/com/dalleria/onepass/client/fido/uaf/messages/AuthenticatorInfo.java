/*
 * Gson-style holder for the data describing one authenticator, exposed through getters only, so
 * instances come from deserialisation rather than from setters. It pairs the descriptive fields of
 * Authenticator with an authenticator index and a list of key IDs, the only value that can be
 * changed after creation.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

public class AuthenticatorInfo {
    private Version[] asmVersions;
    private String aaid;
    private String assertionScheme;
    private Short authenticationAlgorithm;
    private Short[] attestationTypes;
    private Integer userVerification;
    private Short keyProtection;
    private Short matcherProtection;
    private Integer attachmentHint;
    /**
     * A primitive boolean defaults to false when its key is absent from the source JSON, so false
     * cannot be told apart from missing.
     */
    private boolean isSecondFactorOnly;
    private Short tcDisplay;
    private String tcDisplayContentType;
    private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
    private String title;
    private String description;
    private String icon;
    private String[] supportedExtensionIDs;
    private boolean hasSettings;
    private boolean isUserEnrolled;
    private boolean isRoamingAuthenticator;
    /**
     * Boxed Short, so it is null when absent; unboxing it into a short throws
     * NullPointerException.
     */
    private Short authenticatorIndex;
    private String[] keyID;

    /**
     * Returns the stored array itself, so changes made by the caller are visible through this
     * object.
     */
    public String[] getKeyID() {
        return keyID;
    }

    public void setKeyID(String[] keyID) {
        this.keyID = keyID;
    }

    public Short getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public Version[] getAsmVersions() {
        return asmVersions;
    }

    public String getAAID() {
        return aaid;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public Short getAuthenticationAlgorithm() {
        return authenticationAlgorithm;
    }

    public Short[] getAttestationTypes() {
        return attestationTypes;
    }

    public Integer getUserVerification() {
        return userVerification;
    }

    public Short getKeyProtection() {
        return keyProtection;
    }

    public Short getMatcherProtection() {
        return matcherProtection;
    }

    public Integer getAttachmentHint() {
        return attachmentHint;
    }

    public boolean isSecondFactorOnly() {
        return isSecondFactorOnly;
    }

    public String[] getSupportedExtensionIDs() {
        return supportedExtensionIDs;
    }

    public Short getTcDisplay() {
        return tcDisplay;
    }

    public String getTcDisplayContentType() {
        return tcDisplayContentType;
    }

    public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
        return tcDisplayPNGCharacteristics;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }
}
