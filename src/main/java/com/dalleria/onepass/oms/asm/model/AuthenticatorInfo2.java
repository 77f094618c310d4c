/*
 * A mutable bean describing one authenticator with metadata strings, numeric codes and flags, each
 * read and written through a plain getter and setter with no checks. A toString lists every one of
 * its 21 fields. Unset strings stay null, numbers 0 and flags false. The short code fields match
 * the getShort readers in AuthenticatorInfoColumns, so values from a cursor fit without a cast.
 */
package com.dalleria.onepass.oms.asm.model;

import com.dalleria.onepass.oms.auth.utility.crypto.CmsEnvelope;

public class AuthenticatorInfo2 {

    /**
     * authenticationAlg, keyProtection, tcDisplay, matcherProtection and attachmentHint are
     * shorts, so a caller holding a wider value must narrow it to -32768..32767 before calling the
     * setter.
     */
    private short authenticationAlg;

    /**
     * attestationTypes, supportedExtensionIds and asmVersions are each held as a single string,
     * and any list inside them is left for callers to split or join.
     */
    private String attestationTypes;

    private String tcContentType;

    private short keyProtection;

    private String aaid;

    private String icon;

    private short tcDisplay;

    private String description;

    /**
     * verificationMethod is an int while the other codes are short, matching the int that
     * AuthenticatorInfoColumns.getUserVerification returns.
     */
    private int verificationMethod;

    private short matcherProtection;

    private short attachmentHint;

    private String supportedExtensionIds;

    private String assertionScheme;

    private String title;

    private String authenticatorType;

    /**
     * Flags default to false and codes to 0 until set, so a fresh object cannot tell an unset flag
     * from a false one.
     */
    private boolean secondFactorOnly;

    private boolean userPresenceRequired;

    private String asmVersions;

    /**
     * maxRetries and verified have no matching column reader in AuthenticatorInfoColumns.
     */
    private int maxRetries;

    private boolean verified;

    private boolean roaming;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public int getVerificationMethod() {
        return verificationMethod;
    }

    public String getTcContentType() {
        return tcContentType;
    }

    public short getKeyProtection() {
        return keyProtection;
    }

    public short getTcDisplay() {
        return tcDisplay;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public String getAsmVersions() {
        return asmVersions;
    }

    public short getAttachmentHint() {
        return attachmentHint;
    }

    public short getMatcherProtection() {
        return matcherProtection;
    }

    public String getSupportedExtensionIds() {
        return supportedExtensionIds;
    }

    public String getAttestationTypes() {
        return attestationTypes;
    }

    public short getAuthenticationAlg() {
        return authenticationAlg;
    }

    public String getAaid() {
        return aaid;
    }

    public String getAuthenticatorType() {
        return authenticatorType;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isUserPresenceRequired() {
        return userPresenceRequired;
    }

    public boolean isSecondFactorOnly() {
        return secondFactorOnly;
    }

    public boolean isRoaming() {
        return roaming;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVerificationMethod(int verificationMethod) {
        this.verificationMethod = verificationMethod;
    }

    public void setTcContentType(String tcContentType) {
        this.tcContentType = tcContentType;
    }

    public void setKeyProtection(short keyProtection) {
        this.keyProtection = keyProtection;
    }

    public void setTcDisplay(short tcDisplay) {
        this.tcDisplay = tcDisplay;
    }

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setAsmVersions(String asmVersions) {
        this.asmVersions = asmVersions;
    }

    public void setAttachmentHint(short attachmentHint) {
        this.attachmentHint = attachmentHint;
    }

    public void setMatcherProtection(short matcherProtection) {
        this.matcherProtection = matcherProtection;
    }

    public void setUserPresenceRequired(boolean userPresenceRequired) {
        this.userPresenceRequired = userPresenceRequired;
    }

    public void setSecondFactorOnly(boolean secondFactorOnly) {
        this.secondFactorOnly = secondFactorOnly;
    }

    public void setSupportedExtensionIds(String supportedExtensionIds) {
        this.supportedExtensionIds = supportedExtensionIds;
    }

    public void setAttestationTypes(String attestationTypes) {
        this.attestationTypes = attestationTypes;
    }

    public void setAuthenticationAlg(short authenticationAlg) {
        this.authenticationAlg = authenticationAlg;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public void setAuthenticatorType(String authenticatorType) {
        this.authenticatorType = authenticatorType;
    }

    public void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /**
     * Separators alternate between FieldSeparatorDecoder.xorDecode and CmsEnvelope.decodeString,
     * starting with the former and ending with the latter. Fields appear in a different order from
     * their declarations, beginning with title and tcDisplay, so a new field needs a chosen place
     * that keeps the two separator calls alternating. Null strings print as "null", flags as true
     * or false and numbers in decimal.
     */
    @Override
    public String toString() {
        return new StringBuilder().insert(0, FieldSeparatorDecoder.xorDecode("")).append(title).append(CmsEnvelope.decodeString("")).append(tcDisplay).
                append(FieldSeparatorDecoder.xorDecode("")).append(icon).append(CmsEnvelope.decodeString("")).append(roaming).
                append(FieldSeparatorDecoder.xorDecode("")).append(verified).append(CmsEnvelope.decodeString("")).append(description).
                append(FieldSeparatorDecoder.xorDecode("")).append(keyProtection).append(CmsEnvelope.decodeString("")).append(tcContentType).
                append(FieldSeparatorDecoder.xorDecode("")).append(maxRetries).append(CmsEnvelope.decodeString("")).append(attachmentHint).
                append(FieldSeparatorDecoder.xorDecode("")).append(matcherProtection).append(CmsEnvelope.decodeString("")).append(verificationMethod).
                append(FieldSeparatorDecoder.xorDecode("")).append(secondFactorOnly).append(CmsEnvelope.decodeString("")).append(userPresenceRequired).
                append(FieldSeparatorDecoder.xorDecode("")).append(supportedExtensionIds).append(CmsEnvelope.decodeString("")).
                append(authenticationAlg).append(FieldSeparatorDecoder.xorDecode("")).append(attestationTypes).
                append(CmsEnvelope.decodeString("")).append(aaid).append(FieldSeparatorDecoder.xorDecode("")).append(authenticatorType).
                append(CmsEnvelope.decodeString("")).append(assertionScheme).append(FieldSeparatorDecoder.xorDecode("")).append(asmVersions).
                append(CmsEnvelope.decodeString("")).toString();
    }

}
