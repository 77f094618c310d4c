/*
 * Handles a Register command. It parses the command, looks up the authenticator by index, checks
 * that the requested attestation type is supported, creates an EC key pair and wraps the private
 * key with its metadata into a key handle. It then increments the registration counter, builds the
 * key registration data and signs it, with the attestation key for full attestation or the new key
 * for surrogate. Finally it stores the key record and returns a success response. The public
 * process turns failures into a 10-byte response that carries only an error status.
 */
package com.dalleria.onepass.oms.auth.message;

import android.content.Context;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.auth.biometric.BiometricKeyOps;
import com.dalleria.onepass.oms.auth.command.AuthRegisterResponse;
import com.dalleria.onepass.oms.auth.command.RegisterCmd;
import com.dalleria.onepass.oms.auth.storage.AuthDbHelper;
import com.dalleria.onepass.oms.auth.storage.AuthResponse;
import com.dalleria.onepass.oms.auth.storage.KeyDataHolder;
import com.dalleria.onepass.oms.auth.utility.AuthCrypto;
import com.dalleria.onepass.oms.auth.utility.RawKeyHandle;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.crypto.CryptoHelper;
import etri.fido.auth.utility.ByteHelper;
import etri.fido.auth.utility.TLVHelper;
import etri.fido.common.Registry;

import java.security.KeyPair;
import java.security.interfaces.ECPublicKey;

/*
 * 인증장치의 Register 명령(TAG_UAFV1_REGISTER_CMD) 처리:
 * 새 키 쌍을 만들어 wrap key 로 감싼 키 핸들과 등록 Assertion 을 돌려주고, 키 정보를 저장한다.
 * */
public class RegisterCommandProcessor {

    private static final String LOG_TAG = "Auth_Register";

    private static final short UAF_CMD_STATUS_ERR_UNKNOWN = 0x01;
    /**
     * Status for an attestation type this authenticator cannot provide; any other failure gives
     * UAF_CMD_STATUS_ERR_UNKNOWN.
     */
    private static final short UAF_CMD_STATUS_ATTESTATION_NOT_SUPPORTED = 0x07;

    /** 인증장치가 만드는 키 ID 길이 (keyId 가 주어지지 않을 때) */
    private static final int KEY_ID_LENGTH = 32;

    /**
     * @param wrapKey 키 핸들을 감쌀 키. null 이면 인증장치의 wrap key 를 쓴다
     * @param keyId 새 키의 ID. null 이면 인증장치가 만든다
     * @return Register 명령 응답 TLV
     */
    public byte[] process(Context context, byte[] cmd, byte[] wrapKey, byte[] keyId) {
        short status;
        try {
            return register(context, cmd, wrapKey, keyId);
        } catch (AttestationException e) {
            status = UAF_CMD_STATUS_ATTESTATION_NOT_SUPPORTED;
        } catch (AuthException e) {
            OnePassLogger.e(LOG_TAG, "process", e.getMessage());
            status = UAF_CMD_STATUS_ERR_UNKNOWN;
        }
        AuthRegisterResponse response = new AuthRegisterResponse();
        response.setStatusCode(status);
        try {
            return response.toBytes();
        } catch (AuthException e) {
            return null;
        }
    }

    /** 지문 인증장치: 키 핸들을 지문 키(keyOps.getKey())로 감싼다. 키를 쓸 수 없으면 AuthException */
    public byte[] process(Context context, byte[] cmd, BiometricKeyOps keyOps) throws AuthException {
        // Unlike the other overload, an unusable fingerprint key is thrown rather than encoded as
        // an error status. When a key is available, keyId is left to the authenticator.
        byte[] key = keyOps.getKey();
        if (key == null) {
            throw new AuthException("biometric key");
        }
        return process(context, cmd, key, null);
    }

    private byte[] register(Context context, byte[] cmd, byte[] wrapKey, byte[] keyId) throws AuthException {
        RegisterCmd registerCmd = RegisterCmd.parse(cmd);
        AuthDbHelper authDb = AuthDbHelper.getInstance(context);

        AuthResponse authenticator = authDb.getAuthResponse(registerCmd.getAuthenticatorIndex());
        if (authenticator == null) {
            throw new AuthException("unknown authenticator index");
        }
        byte[] aaid = authenticator.getAaid();
        short signAlg = authenticator.getAuthenticationAlg();
        short pubKeyAlg = authenticator.getPublicKeyAlg();

        // Any attestation type other than Basic Full is handled as surrogate. Full attestation
        // also needs certificates stored for the AAID; otherwise it is reported as unsupported.
        boolean fullAttestation = registerCmd.getAttestationType() == Registry.Tag_Attestation_Basic_Full;
        byte[][] certs = fullAttestation ? authDb.getCerts(aaid) : null;
        if (fullAttestation ? !authenticator.isAttestFull() || certs == null : !authenticator.isAttestSurrogate()) {
            throw new AttestationException();
        }

        if (keyId == null) {
            // 32 random bytes when the caller supplies no ID.
            keyId = new byte[KEY_ID_LENGTH];
            CryptoHelper.generateRandom(keyId);
        }
        KeyPair keyPair = AuthCrypto.generateKeyPair();
        byte[] publicKey = AuthCrypto.encodePublicKey((ECPublicKey) keyPair.getPublic(), pubKeyAlg);
        byte[] privateKey = keyPair.getPrivate().getEncoded();

        // 키 핸들: KHAccessToken, 개인키, 공개키, 메타데이터(키 ID 뒤에 사용자 이름)
        RawKeyHandle rawKeyHandle = new RawKeyHandle();
        rawKeyHandle.setKhAccessToken(registerCmd.getKhAccessToken());
        rawKeyHandle.setKeyHandle(privateKey);
        rawKeyHandle.setPublicKey(publicKey);
        byte[] metadata = ByteHelper.mergeMultipleByteArray(keyId, registerCmd.getUsername());
        // Metadata length must fit in a signed byte, so at most 127 bytes. With a 32-byte
        // generated key ID, that leaves 95 bytes for the user name.
        if (metadata.length > Byte.MAX_VALUE) {
            throw new AuthException("user name too long");
        }
        rawKeyHandle.setMetadata(metadata);
        // The caller's wrap key, such as the fingerprint-derived one, takes precedence over the
        // authenticator's stored one.
        byte[] keyHandle = rawKeyHandle.encryptKeyHandle(wrapKey != null ? wrapKey : authenticator.getWrapKey());

        // A negative result means the counter could not be increased.
        int regCounter = authDb.increaseRegCounter(aaid);
        if (regCounter < 0) {
            throw new AuthException("registration counter");
        }

        // The first 4 bytes hold sign counter 0, the last 4 the new registration counter.
        byte[] counters = new byte[8];
        TLVHelper.setIntValue(0, counters, 0);
        TLVHelper.setIntValue(regCounter, counters, 4);
        // Layout: authenticator version (2 bytes), the single byte 0x01, signature algorithm (2
        // bytes), public key algorithm (2 bytes).
        byte[] assertionInfo = new byte[7];
        TLVHelper.setShortValue(authenticator.getAuthenticatorVersion(), assertionInfo, 0);
        assertionInfo[2] = 0x01;
        TLVHelper.setShortValue(signAlg, assertionInfo, 3);
        TLVHelper.setShortValue(pubKeyAlg, assertionInfo, 5);
        // The key registration data is the signed body; its fields are concatenated in this fixed
        // order inside one KRD TLV.
        byte[] krd = tlv(Registry.Tag_UAFV1_KRD, ByteHelper.mergeMultipleByteArray(
                tlv(Registry.Tag_AAID, aaid),
                tlv(Registry.Tag_Assertion_Info, assertionInfo),
                tlv(Registry.Tag_Final_Challenge, registerCmd.getFinalChallengeHash()),
                tlv(Registry.Tag_KeyId, keyId),
                tlv(Registry.Tag_Counters, counters),
                tlv(Registry.Tag_Pub_Key, publicKey)));

        // Full: 증명 키로 서명하고 인증서를 붙인다. Surrogate: 새 키로 서명한다.
        byte[] attestation;
        if (fullAttestation) {
            // The certificates follow the signature, one TLV each, in the order getCerts returns
            // them.
            byte[] body = tlv(Registry.Tag_Signature, AuthCrypto.sign(krd, authenticator.getAttestationPrivateKey(), signAlg));
            for (byte[] cert : certs) {
                body = ByteHelper.mergeMultipleByteArray(body, tlv(Registry.Tag_Attestation_Cert, cert));
            }
            attestation = tlv(Registry.Tag_Attestation_Basic_Full, body);
        } else {
            attestation = tlv(Registry.Tag_Attestation_Basic_Surrogate,
                    tlv(Registry.Tag_Signature, AuthCrypto.sign(krd, privateKey, signAlg)));
        }

        KeyDataHolder keyData = new KeyDataHolder();
        keyData.setKeyId(keyId);
        keyData.setKhAccessToken(registerCmd.getKhAccessToken());
        // A new key starts at sign counter 0, matching the counter written into the KRD.
        keyData.setSignCounter(0);
        if (!authDb.insertKeyData(aaid, keyData)) {
            throw new AuthException("key info");
        }

        AuthRegisterResponse response = new AuthRegisterResponse();
        response.setStatusCode((short) 0);
        // The assertion is the KRD followed by the attestation, wrapped in one
        // registration-assertion TLV; the key handle goes into the response's second field.
        response.setAssertion(tlv(Registry.Tag_UAFV1_Reg_Assertion, ByteHelper.mergeMultipleByteArray(krd, attestation)));
        response.setAttestationData(keyHandle);
        return response.toBytes();
    }

    /**
     * Builds tag, 2-byte length and value; e.g. a 3-byte value gives 7 bytes with length field 3.
     * The length is cast to short, so values must stay within 32767 bytes.
     */
    static byte[] tlv(short tag, byte[] value) {
        byte[] ret = new byte[4 + value.length];
        TLVHelper.setTag(tag, ret, 0);
        TLVHelper.setLength((short) value.length, ret, 2);
        TLVHelper.setValue(value, ret, 4);
        return ret;
    }

    /**
     * Marks an unsupported attestation request so process can map it to its own status code.
     */
    private static class AttestationException extends AuthException {
    }
}
