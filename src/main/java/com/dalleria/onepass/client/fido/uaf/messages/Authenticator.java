/*
 * Gson-mapped description of one available authenticator, filled through setters and written out
 * as part of DiscoveryData. Its field names are the JSON keys. Apart from the AAID, which has a
 * getter, the values are only read back through serialisation.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

public class Authenticator {
    private String title;
    private String aaid;
    private String description;
    private Version[] supportedUAFVersions;
    private String assertionScheme;
    /**
     * Numeric and flag fields are boxed, so a value that is never set stays null and Gson omits
     * it, instead of writing a 0.
     */
    private Short authenticationAlgorithm;
    private Short[] attestationTypes;
    private Integer userVerification;
    private Short keyProtection;
    private Short matcherProtection;
    private Integer attachmentHint;
    /**
     * Boxed Boolean, unlike the primitive boolean in AuthenticatorInfo, so an unset value is left
     * out of the JSON rather than sent as false.
     */
    private Boolean isSecondFactorOnly;
    private Short tcDisplay;
    private String tcDisplayContentType;
    private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
    private String icon;
    private String[] supportedExtensionIDs;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAaid() {
        return aaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSupportedUAFVersions(Version[] supportedUAFVersions) {
        this.supportedUAFVersions = supportedUAFVersions;
    }

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public void setAuthenticationAlgorithm(Short authenticationAlgorithm) {
        this.authenticationAlgorithm = authenticationAlgorithm;
    }

    public void setAttestationTypes(Short[] attestationTypes) {
        this.attestationTypes = attestationTypes;
    }

    public void setUserVerification(Integer userVerification) {
        this.userVerification = userVerification;
    }

    public void setKeyProtection(Short keyProtection) {
        this.keyProtection = keyProtection;
    }

    public void setMatcherProtection(Short matcherProtection) {
        this.matcherProtection = matcherProtection;
    }

    public void setAttachmentHint(Integer attachmentHint) {
        this.attachmentHint = attachmentHint;
    }

    public void setIsSecondFactorOnly(Boolean isSecondFactorOnly) {
        this.isSecondFactorOnly = isSecondFactorOnly;
    }

    public void setTcDisplay(Short tcDisplay) {
        this.tcDisplay = tcDisplay;
    }

    public void setTcDisplayContentType(String tcDisplayContentType) {
        this.tcDisplayContentType = tcDisplayContentType;
    }

    public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics) {
        this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setSupportedExtensionIDs(String[] supportedExtensionIDs) {
        this.supportedExtensionIDs = supportedExtensionIDs;
    }

}
