/*
 * Sets up a FIDO UAF authenticator's stored state and performs its key operations. prepare reads
 * the attestation private key and certificate chain out of a PKCS#12 blob, builds an AuthResponse
 * record from the metadata statement, and writes the record and then each chain certificate
 * through AuthDbHelper. isPrepared later checks that record for a stored attestation key.
 * generateKeyPair makes a P-256 registration key and encodePublicKey turns its public half into
 * Raw or DER UAF form. sign produces ECDSA SHA-256 signatures from a PKCS#8 key and reshapes the
 * DER output into 64-byte r|s for the Raw algorithm.
 */
package com.dalleria.onepass.oms.auth.utility;

import android.content.Context;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.auth.storage.AuthDbHelper;
import com.dalleria.onepass.oms.auth.storage.AuthResponse;

import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1Sequence;

import etri.fido.auth.common.AuthException;
import etri.fido.common.MetadataStatement;
import etri.fido.common.Registry;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * 인증장치의 키 작업: 설치 때 증명 키와 wrap key 준비, 등록 키 생성, 서명.
 * 서명 알고리즘은 SECP256R1 ECDSA SHA256 (Raw/DER) 를 쓴다.
 */
public class AuthCrypto {

    private static final String LOG_TAG = "AuthCrypto";

    /**
     * 메타데이터와 증명 키 저장소(PKCS#12, 비밀번호)로 인증장치를 준비한다:
     * 증명 개인키와 인증서 체인, nonce 에서 자른 wrap key 를 인증장치 저장소에 넣는다.
     */
    public static boolean prepare(Context context, MetadataStatement statement, byte[] keyStorePassword, byte[][] certs,
                                  byte[] nonce, short authenticatorType, byte maxKeyHandles, short wrapKeyLength) {
        AuthDbHelper authDb = AuthDbHelper.getInstance(context);
        // The AAID string is turned into bytes with the platform default charset, and these same
        // bytes key both the record and its certificates.
        byte[] aaid = statement.getAaid().getBytes();

        PrivateKey attestationKey;
        Certificate[] chain;
        try {
            // KeyStore.load takes a char array, so the password bytes are decoded as UTF-8 first;
            // certs[0] holds the PKCS#12 store itself.
            char[] password = new String(keyStorePassword, StandardCharsets.UTF_8).toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(new ByteArrayInputStream(certs[0]), password);
            String alias = null;
            // The loop takes the first alias that holds a key entry and skips certificate-only
            // entries; when no alias holds a key, the method returns false.
            for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements(); ) {
                String name = aliases.nextElement();
                if (keyStore.isKeyEntry(name)) {
                    alias = name;
                    break;
                }
            }
            if (alias == null) {
                OnePassLogger.w(LOG_TAG, "prepare", "no key entry");
                return false;
            }
            // If the key entry holds something other than a private key, the cast throws and the
            // catch below turns that into false; the chain comes back leaf certificate first, as
            // KeyStore orders it.
            attestationKey = (PrivateKey) keyStore.getKey(alias, password);
            chain = keyStore.getCertificateChain(alias);
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, "prepare", e.getMessage());
            return false;
        }

        AuthResponse info = new AuthResponse();
        info.setAuthenticatorType(authenticatorType);
        info.setAuthenticatorVersion((short) statement.getAuthenticatorVersion());
        info.setAaid(aaid);
        short[] attestationTypes = statement.getAttestationTypes();
        // Both flags are set when the statement lists both attestation types, and a null list
        // leaves both unset.
        for (int i = 0; attestationTypes != null && i < attestationTypes.length; i++) {
            if (attestationTypes[i] == Registry.Tag_Attestation_Basic_Full) {
                info.setAttestFull(true);
            } else if (attestationTypes[i] == Registry.Tag_Attestation_Basic_Surrogate) {
                info.setAttestSurrogate(true);
            }
        }
        // The private key is kept in its encoded PKCS#8 form, which is the form sign() parses back
        // into a key.
        info.setAttestationPrivateKey(attestationKey.getEncoded());
        info.setAuthenticationAlg(statement.getAuthenticationAlgorithm());
        // Arrays.copyOf truncates the nonce to wrapKeyLength bytes, or pads it with zero bytes
        // when the nonce is shorter; for example, a 32-byte nonce with length 16 keeps bytes
        // 0..15.
        info.setWrapKey(Arrays.copyOf(nonce, wrapKeyLength));
        info.setKeyProtection(statement.getKeyProtection());
        info.setMatcherProtection(statement.getMatcherProtection());
        info.setMaxKeyHandles(maxKeyHandles);
        info.setUserVerification(statement.getUserVerification());
        info.setPublicKeyAlg(statement.getPublicKeyAlgAndEncoding());
        info.setTcDisplay(statement.getTcDisplay());
        if (statement.getTcDisplayContentType() != null) {
            info.setTcContentType(statement.getTcDisplayContentType().getBytes());
        }
        // A freshly prepared authenticator starts its registration counter at zero.
        info.setRegCounter(0);
        // The record is written first, so a later certificate failure returns false and leaves the
        // record in place.
        if (!authDb.insertAuthResponse(info)) {
            return false;
        }

        // Each certificate is stored under the aaid with its chain index, and index 0 is the first
        // certificate of the chain.
        for (int i = 0; chain != null && i < chain.length; i++) {
            try {
                if (!authDb.insertCert(aaid, i, chain[i].getEncoded())) {
                    return false;
                }
            } catch (GeneralSecurityException e) {
                OnePassLogger.e(LOG_TAG, "prepare", e.getMessage());
                return false;
            }
        }
        return true;
    }

    /** aaid 인증장치가 증명 키를 갖추고 설치되어 있는지 */
    public static boolean isPrepared(Context context, byte[] aaid) {
        AuthResponse info = AuthDbHelper.getInstance(context).getAuthResponse(aaid);
        // The authenticator counts as prepared only when a record exists for the aaid and that
        // record carries an attestation key.
        return info != null && info.getAttestationPrivateKey() != null;
    }

    /** 등록용 새 키 쌍 (secp256r1) */
    public static KeyPair generateKeyPair() throws AuthException {
        try {
            // Any provider failure, such as the curve being unavailable, becomes an AuthException
            // that carries the original message.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new AuthException(e.getMessage());
        }
    }

    /** 공개키를 UAF 인코딩으로: ECC X9.62 Raw(0x04|X|Y) 또는 DER(SubjectPublicKeyInfo) */
    public static byte[] encodePublicKey(ECPublicKey publicKey, short pubKeyAlgAndEncoding) throws AuthException {
        // For DER the key's standard X.509 encoding is returned as is; any encoding other than DER
        // and Raw is rejected.
        if (pubKeyAlgAndEncoding == Registry.UAF_Alg_Key_ECC_X962_DER) {
            return publicKey.getEncoded();
        }
        if (pubKeyAlgAndEncoding != Registry.UAF_Alg_Key_ECC_X962_Raw) {
            throw new AuthException("unsupported public key encoding: " + pubKeyAlgAndEncoding);
        }
        // The Raw form is 65 bytes: the 0x04 uncompressed marker, then X at bytes 1..32 and Y at
        // 33..64, each left-padded to 32 bytes.
        byte[] raw = new byte[65];
        raw[0] = 0x04;
        toUnsigned(publicKey.getW().getAffineX(), raw, 1);
        toUnsigned(publicKey.getW().getAffineY(), raw, 33);
        return raw;
    }

    /** PKCS#8 개인키로 data 에 서명한다. Raw 알고리즘이면 r|s (64 바이트), DER 이면 ASN.1 서명 */
    public static byte[] sign(byte[] data, byte[] pkcs8PrivateKey, short signAlgAndEncoding) throws AuthException {
        // Only the two P-256 ECDSA SHA-256 encodings are accepted, and this check runs before any
        // key parsing.
        if (signAlgAndEncoding != Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_Raw
                && signAlgAndEncoding != Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_DER) {
            throw new AuthException("unsupported signature algorithm: " + signAlgAndEncoding);
        }
        byte[] der;
        try {
            // The key is rebuilt from the stored PKCS#8 bytes on every call, and a malformed key
            // or a key of the wrong type surfaces as AuthException.
            PrivateKey key = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(pkcs8PrivateKey));
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(key);
            signature.update(data);
            der = signature.sign();
        } catch (GeneralSecurityException e) {
            throw new AuthException(e.getMessage());
        }
        if (signAlgAndEncoding == Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_DER) {
            return der;
        }
        // Java returns the ECDSA signature as DER SEQUENCE { INTEGER r, INTEGER s }; r goes to
        // bytes 0..31 and s to bytes 32..63.
        ASN1Sequence seq = ASN1Sequence.getInstance(der);
        byte[] raw = new byte[64];
        toUnsigned(ASN1Integer.getInstance(seq.getObjectAt(0)).getValue(), raw, 0);
        toUnsigned(ASN1Integer.getInstance(seq.getObjectAt(1)).getValue(), raw, 32);
        return raw;
    }

    // 32 바이트 부호 없는 big-endian 으로 out[offset..] 에 쓴다
    private static void toUnsigned(BigInteger value, byte[] out, int offset) {
        // toByteArray may add a leading sign byte (33 bytes when the top bit is set) or return
        // fewer than 32 bytes. Copying only the last min(len, 32) bytes, right-aligned, drops the
        // sign byte and keeps leading zeros; for example, 31 bytes land at offset+1..offset+31 and
        // out[offset] stays 0.
        byte[] bytes = value.toByteArray();
        int len = Math.min(bytes.length, 32);
        System.arraycopy(bytes, bytes.length - len, out, offset + 32 - len, len);
    }
}
