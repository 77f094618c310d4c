/*
 * Installs an authenticator on the ASM side and answers whether an aaid is known.
 * registerAuthenticator copies the metadata statement into an AuthenticatorInfo2, storing versions
 * and attestation types as JSON text. It saves the info under the next free index and then stores
 * a random token of the given length for that aaid.
 */
package com.dalleria.onepass.oms.asm.utility;

import android.content.Context;

import com.dalleria.onepass.oms.asm.model.ASMDbHelper;
import com.dalleria.onepass.oms.asm.model.AuthenticatorInfo2;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.crypto.CryptoHelper;
import etri.fido.common.MetadataStatement;

/**
 * ASM 쪽 인증장치 등록: 메타데이터로 ASM 저장소에 인증장치 정보를 넣고, 그 인증장치에 쓸 ASM 토큰을 만든다.
 */
public class AuthValidator {

    /**
     * @param tokenLength ASM 토큰 길이 (바이트)
     * @param title 인증장치 표시 이름
     * @param authenticatorType 인증장치 종류
     */
    public static boolean registerAuthenticator(Context context, MetadataStatement statement, int tokenLength, String title,
                                   String authenticatorType) {
        ASMDbHelper asmDb = ASMDbHelper.getInstance(context);

        AuthenticatorInfo2 info = new AuthenticatorInfo2();
        info.setAaid(statement.getAaid());
        info.setTitle(title);
        info.setDescription(statement.getDescription());
        info.setIcon(statement.getIcon());
        info.setAuthenticatorType(authenticatorType);
        info.setAsmVersions(JsonHelper.gson.toJson(statement.getUpv()));
        info.setAssertionScheme(statement.getAssertionScheme());
        info.setAuthenticationAlg(statement.getAuthenticationAlgorithm());
        info.setAttestationTypes(JsonHelper.gson.toJson(statement.getAttestationTypes()));
        info.setVerificationMethod(statement.getUserVerification());
        info.setKeyProtection(statement.getKeyProtection());
        info.setMatcherProtection(statement.getMatcherProtection());
        info.setAttachmentHint((short) statement.getAttachmentHint());
        info.setSecondFactorOnly(statement.isSecondFactorOnly());
        info.setTcDisplay(statement.getTcDisplay());
        info.setTcContentType(statement.getTcDisplayContentType());
        // Takes the next free index from the config table, which saveAuthenticatorInfo then
        // advances. If the row cannot be saved, no token is made.
        if (!asmDb.saveAuthenticatorInfo(info, asmDb.getAuthIndex())) {
            return false;
        }

        // The token is saved after the info row exists, because saveAuthKey updates by aaid and
        // fails when no row matches. If random generation fails, the row stays without a token.
        byte[] token = new byte[tokenLength];
        try {
            CryptoHelper.generateRandom(token);
        } catch (AuthException e) {
            return false;
        }
        return asmDb.saveAuthKey(statement.getAaid(), token);
    }

    /** ASM 이 aaid 인증장치를 알고 있는지 */
    public static boolean validate(Context context, String aaid) {
        // True when any authenticator row has this aaid.
        return ASMDbHelper.getInstance(context).findAuthenticator(aaid) != null;
    }
}
