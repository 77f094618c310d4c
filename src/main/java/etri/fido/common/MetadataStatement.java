/*
 * Holds one authenticator's metadata as read from JSON by Gson, which matches JSON keys to these
 * field names. A statement is created only through fromJSON and is read-only afterwards, since the
 * class has getters and no setters. Keys missing from the JSON leave their fields at Java defaults
 * (0, false or null). Array getters return the stored arrays themselves.
 */
package etri.fido.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import com.dalleria.onepass.oms.asm.command.Version;

/**
 * 인증장치 메타데이터 (FIDO Metadata Statement) 중 인증장치 설치에 쓰는 항목
 */
public class MetadataStatement {

    private String aaid;
    private String description;
    private int authenticatorVersion;
    private Version[] upv;
    private String assertionScheme;
    private short authenticationAlgorithm;
    private short publicKeyAlgAndEncoding;
    private short[] attestationTypes;
    /**
     * Outer level lists alternative combinations, inner level the methods of one combination.
     */
    private VerificationMethodDescriptor[][] userVerificationDetails;
    private short keyProtection;
    private short matcherProtection;
    private int attachmentHint;
    private boolean isSecondFactorOnly;
    private short tcDisplay;
    private String tcDisplayContentType;
    private String icon;

    /**
     * Gson syntax errors are rethrown as a plain Exception that carries only the message.
     */
    public static MetadataStatement fromJSON(String jsonStr) throws Exception {
        Gson gson = new GsonBuilder().create();
        try {
            return gson.fromJson(jsonStr, MetadataStatement.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(e.getMessage());
        }
    }

    public String getAaid() {
        return aaid;
    }

    public String getDescription() {
        return description;
    }

    public int getAuthenticatorVersion() {
        return authenticatorVersion;
    }

    public Version[] getUpv() {
        return upv;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public short getAuthenticationAlgorithm() {
        return authenticationAlgorithm;
    }

    public short getPublicKeyAlgAndEncoding() {
        return publicKeyAlgAndEncoding;
    }

    public short[] getAttestationTypes() {
        return attestationTypes;
    }

    /** 첫 검증 방법 조합의 사용자 검증 방식들 (비트 OR) */
    public int getUserVerification() {
        // Only the first combination is used; the others are ignored. With no details the result
        // is 0. For example, descriptors reporting 0x02 and 0x04 give 0x06.
        int userVerification = 0;
        if (userVerificationDetails != null && userVerificationDetails.length > 0) {
            for (VerificationMethodDescriptor desc : userVerificationDetails[0]) {
                userVerification |= desc.getUserVerification();
            }
        }
        return userVerification;
    }

    public short getKeyProtection() {
        return keyProtection;
    }

    public short getMatcherProtection() {
        return matcherProtection;
    }

    public int getAttachmentHint() {
        return attachmentHint;
    }

    public boolean isSecondFactorOnly() {
        return isSecondFactorOnly;
    }

    public short getTcDisplay() {
        return tcDisplay;
    }

    public String getTcDisplayContentType() {
        return tcDisplayContentType;
    }

    public String getIcon() {
        return icon;
    }
}
