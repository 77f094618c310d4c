/*
 * Handles a UAF sign command for one authenticator. The command is parsed and the stored
 * authenticator record is fetched by index. Each key handle is decrypted with a wrap key and kept
 * only if its access token equals the command's token. No match gives an access-denied status, and
 * several matches give a list pairing each handle's metadata after the key ID with its wrapped
 * handle. Exactly one match raises that key's sign counter in storage and builds a signed
 * assertion. An AuthException becomes an unknown-error status, and the biometric entry point needs
 * two calls, the first only handing out the key.
 */
package com.dalleria.onepass.oms.auth.message;

import android.content.Context;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.auth.biometric.BiometricKeyOps;
import com.dalleria.onepass.oms.auth.command.SignCmd;
import com.dalleria.onepass.oms.auth.command.SignCmdResponse;
import com.dalleria.onepass.oms.auth.command.UserNameKeyHandle;
import com.dalleria.onepass.oms.auth.storage.AuthDbHelper;
import com.dalleria.onepass.oms.auth.storage.AuthResponse;
import com.dalleria.onepass.oms.auth.storage.KeyDataHolder;
import com.dalleria.onepass.oms.auth.utility.AuthCrypto;
import com.dalleria.onepass.oms.auth.utility.RawKeyHandle;
import com.priretec.fido.uaf.auth.assertion.AuthAssertion;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.crypto.CryptoHelper;
import etri.fido.auth.utility.ByteHelper;
import etri.fido.auth.utility.TLVHelper;
import etri.fido.common.Registry;

import java.util.ArrayList;
import java.util.Arrays;

/*
 * 인증장치의 Sign 명령(TAG_UAFV1_SIGN_CMD) 처리:
 * 키 핸들을 wrap key 로 풀어 KHAccessToken 이 맞는 것만 남기고,
 * 하나면 인증 Assertion 을, 여럿이면 사용자 이름과 키 핸들 목록을 돌려준다.
 * */
public class SignCommandExecutor {

    private static final String LOG_TAG = "Auth_Sign";

    /**
     * Failure status codes; success is written as 0 directly where a response succeeds.
     */
    private static final short UAF_CMD_STATUS_ERR_UNKNOWN = 0x01;
    private static final short UAF_CMD_STATUS_ACCESS_DENIED = 0x02;

    /** 메타데이터 앞쪽의 키 ID 길이 ({@link RegisterCommandProcessor} 참고) */
    private static final int KEY_ID_LENGTH = 32;
    /**
     * A fresh random nonce of this many bytes goes into every assertion.
     */
    private static final int AUTHENTICATOR_NONCE_LENGTH = 8;

    /**
     * @param wrapKey 키 핸들을 풀 키. null 이면 인증장치의 wrap key 를 쓴다
     * @return Sign 명령 응답 TLV
     */
    public byte[] execute(Context context, byte[] cmd, byte[] wrapKey) {
        SignCmdResponse response;
        try {
            // An AuthException anywhere in sign becomes a response carrying only the unknown-error
            // status; other exceptions are not caught here.
            response = sign(context, cmd, wrapKey);
        } catch (AuthException e) {
            return unknownError(e.getMessage());
        }
        // May be null, because encode logs an encoding failure and returns null.
        return encode(response);
    }

    /**
     * Logs the message and encodes a status-only response, which can also come back null through
     * encode.
     */
    private static byte[] unknownError(String message) {
        OnePassLogger.e(LOG_TAG, "execute", message);
        SignCmdResponse response = new SignCmdResponse();
        response.setStatus(UAF_CMD_STATUS_ERR_UNKNOWN);
        return encode(response);
    }

    private static byte[] encode(SignCmdResponse response) {
        try {
            return response.encode();
        } catch (AuthException e) {
            OnePassLogger.e(LOG_TAG, "execute", e.getMessage());
            return null;
        }
    }

    /**
     * 지문 인증장치: 처음(keyId[0] == null)에는 지문 확인이 먼저라 키를 keyId[0] 에 알리고 null 을 돌려준다.
     * 확인 뒤 다시 부르면 지문 키로 키 핸들을 풀어 서명한다.
     */
    public byte[] execute(Context context, byte[] cmd, BiometricKeyOps keyOps, byte[][] keyId) {
        // The key is read again on every call; keyId[0] only marks that the first call has already
        // happened.
        byte[] key = keyOps.getKey();
        if (key == null) {
            return unknownError("biometric key unavailable");
        }
        // keyId works as an in/out holder: an empty first slot means the fingerprint check has not
        // run yet, so the key is handed out and null returned instead of a response.
        if (keyId[0] == null) {
            keyId[0] = key;
            return null;
        }
        return execute(context, cmd, key);
    }

    private SignCmdResponse sign(Context context, byte[] cmd, byte[] wrapKey) throws AuthException {
        SignCmd signCmd = SignCmd.parse(cmd);
        AuthDbHelper authDb = AuthDbHelper.getInstance(context);

        // The index comes from the command; an unknown index ends as an unknown-error response
        // through execute.
        AuthResponse authenticator = authDb.getAuthResponse(signCmd.getAuthenticatorIndex());
        if (authenticator == null) {
            throw new AuthException("unknown authenticator index");
        }
        byte[] aaid = authenticator.getAaid();

        // A non-null wrapKey argument overrides the authenticator's stored wrap key.
        KeyHandleBundle bundle = unwrapKeyHandles(signCmd, wrapKey != null ? wrapKey : authenticator.getWrapKey());
        SignCmdResponse response = new SignCmdResponse();
        if (bundle.getHandles().length == 0) {
            response.setStatus(UAF_CMD_STATUS_ACCESS_DENIED);
            return response;
        }
        // With several matches the status is 0 and only the list is returned, so the caller can
        // choose one; nothing is signed.
        if (bundle.getHandles().length > 1) {
            response.setStatus((short) 0);
            response.setEntries(bundle.getTokens());
            return response;
        }

        RawKeyHandle rawKeyHandle = bundle.getHandles()[0];
        // The key ID is the first 32 metadata bytes; Arrays.copyOf pads with zeros if the metadata
        // is shorter.
        byte[] keyId = Arrays.copyOf(rawKeyHandle.getMetadata(), KEY_ID_LENGTH);
        KeyDataHolder keyData = authDb.findKeyData(aaid, keyId);
        if (keyData == null) {
            response.setStatus(UAF_CMD_STATUS_ACCESS_DENIED);
            return response;
        }
        // The counter is stored before signing, so a failure after this point still leaves it
        // advanced; e.g. a stored 4 becomes 5 in both the database and the assertion.
        int signCounter = keyData.getSignCounter() + 1;
        if (!authDb.updateSignCounter(aaid, keyId, signCounter)) {
            throw new AuthException("sign counter");
        }

        short signAlg = authenticator.getAuthenticationAlg();
        byte[] transaction = signCmd.getTransactionContent();
        // Five bytes: the version as a short at offsets 0-1, one byte at offset 2 (0x01 without
        // transaction content, 0x02 with it), and the signature algorithm as a short at offsets
        // 3-4.
        byte[] assertionInfo = new byte[5];
        TLVHelper.setShortValue(authenticator.getAuthenticatorVersion(), assertionInfo, 0);
        assertionInfo[2] = (byte) (transaction == null ? 0x01 : 0x02);
        TLVHelper.setShortValue(signAlg, assertionInfo, 3);
        byte[] nonce = new byte[AUTHENTICATOR_NONCE_LENGTH];
        CryptoHelper.generateRandom(nonce);
        byte[] counter = new byte[4];
        TLVHelper.setIntValue(signCounter, counter, 0);
        // Without transaction content this is empty and merges as nothing, so the hash TLV is left
        // out of the signed data.
        byte[] trContentHash = transaction == null ? new byte[0]
                : RegisterCommandProcessor.tlv(Registry.Tag_Transaction_Content_Hash, CryptoHelper.hashWithSHA256(transaction));

        // The order of these fields is the order of the signed bytes; reordering them changes what
        // is signed.
        byte[] signedData = RegisterCommandProcessor.tlv(Registry.Tag_UAFV1_Signed_Data, ByteHelper.mergeMultipleByteArray(
                RegisterCommandProcessor.tlv(Registry.Tag_AAID, aaid),
                RegisterCommandProcessor.tlv(Registry.Tag_Assertion_Info, assertionInfo),
                RegisterCommandProcessor.tlv(Registry.Tag_Authenticator_Nonce, nonce),
                RegisterCommandProcessor.tlv(Registry.Tag_Final_Challenge, signCmd.getFinalChallengeHash()),
                trContentHash,
                RegisterCommandProcessor.tlv(Registry.Tag_KeyId, keyId),
                RegisterCommandProcessor.tlv(Registry.Tag_Counters, counter)));

        AuthAssertion assertion = new AuthAssertion();
        assertion.setSignedData(signedData);
        // Signs the whole signed-data TLV, tag and length included, with the key inside the
        // decrypted handle.
        assertion.setSignature(AuthCrypto.sign(signedData, rawKeyHandle.getKeyHandle(), signAlg));
        response.setStatus((short) 0);
        response.setAssertion(assertion);
        return response;
    }

    // KHAccessToken 이 맞는 키 핸들만 남긴다. 풀리지 않는 키 핸들은 건너뛴다.
    private KeyHandleBundle unwrapKeyHandles(SignCmd signCmd, byte[] wrapKey) {
        ArrayList<RawKeyHandle> handles = new ArrayList<RawKeyHandle>();
        ArrayList<UserNameKeyHandle> tokens = new ArrayList<UserNameKeyHandle>();
        // A command with no key handles yields no matches and so an access-denied status.
        byte[][] keyHandles = signCmd.getKeyHandles() == null ? new byte[0][] : signCmd.getKeyHandles();
        for (byte[] keyHandle : keyHandles) {
            RawKeyHandle raw;
            try {
                raw = RawKeyHandle.decryptKeyHandle(wrapKey, keyHandle);
            } catch (AuthException | RuntimeException e) {
                OnePassLogger.w(LOG_TAG, "unwrapKeyHandles", e.getMessage());
                continue;
            }
            // Arrays.equals treats two null tokens as equal.
            if (!Arrays.equals(raw.getKhAccessToken(), signCmd.getKhAccessToken())) {
                continue;
            }
            handles.add(raw);
            byte[] metadata = raw.getMetadata();
            // Pairs the metadata after the key ID with the still-wrapped handle exactly as the
            // command sent it.
            tokens.add(new UserNameKeyHandle(Arrays.copyOfRange(metadata, KEY_ID_LENGTH, metadata.length), keyHandle));
        }
        KeyHandleBundle bundle = new KeyHandleBundle(this);
        bundle.setHandles(handles.toArray(new RawKeyHandle[0]));
        bundle.setTokens(tokens.toArray(new UserNameKeyHandle[0]));
        return bundle;
    }
}
