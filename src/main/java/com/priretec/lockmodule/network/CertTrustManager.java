/*
 * Implements X509TrustManager by handing chain checks and the accepted-issuer list to an inner
 * trust manager. The constructor builds the platform's default manager through TrustManagerFactory
 * and throws IOException if the factory yields no X509TrustManager. Each check method first asks
 * customTrustManager when it is set; on CertificateException it repeats the same check with
 * systemTrustManager, whose exception then reaches the caller. The constructor sets
 * customTrustManager to null and no shown code assigns it anything else, so the system manager
 * makes every decision.
 */
package com.priretec.lockmodule.network;

import android.content.Context;

import com.priretec.lockmodule.core.ErrorMessages;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.pattern.m.PatternResultKeys;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * X509TrustManager 커스텀 구현체
 * 사용자 지정 TrustManager가 없으면 시스템 기본 TrustManager로 검증합니다.
 */
public class CertTrustManager implements X509TrustManager {

    /**
     * Tag passed as the first argument to every OnePassLogger call in this class.
     */
    private static final String TAG = "RaonTrustManager";

    /**
     * Platform default manager, set once in the constructor. It is non-null afterwards, because a
     * null result makes the constructor throw, so the check methods use it without a null test.
     */
    private X509TrustManager systemTrustManager;
    /**
     * Optional override that both check methods and getAcceptedIssuers consult first; null means
     * only the system manager is used.
     */
    private X509TrustManager customTrustManager;
    private X509Certificate[] acceptedCertificates;

    /**
     * 기본 생성자 - 시스템 기본 인증서만 사용
     */
    public CertTrustManager()
            throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        // Delegates with a null Context, which the other constructor never reads.
        this(null);
    }

    /**
     * 시스템 기본 TrustManager로 생성
     *
     * @param context Android Context (사용하지 않음)
     */
    public CertTrustManager(
            Context context) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {

        OnePassLogger.d(TAG, "RaonTrustManager", ErrorMessages.decodeString(""));

        // 사용자 지정 TrustManager는 null로 설정
        customTrustManager = null;
        // A KeyStoreException or NoSuchAlgorithmException raised while building the factory leaves
        // the constructor unchanged.
        systemTrustManager = createSystemTrustManager();

        // Null here means the factory produced no X509TrustManager; throwing keeps the non-null
        // rule the check methods depend on.
        if (systemTrustManager == null) {
            OnePassLogger.e(TAG, "RaonTrustManager",
                    PatternResultKeys.xorDecodeString(""));
            OnePassLogger.d(TAG, "RaonTrustManager", ErrorMessages.decodeString(""));
            throw new IOException(PatternResultKeys.xorDecodeString(""));
        }

        OnePassLogger.d(TAG, "RaonTrustManager", ErrorMessages.decodeString(""));
    }

    /**
     * TrustManager 목록에 발급자 인증서들을 추가합니다.
     *
     * @param issuers 발급자 인증서 목록
     * @param trustManager X509TrustManager 인스턴스
     */
    private void addIssuers(ArrayList<X509Certificate> issuers, X509TrustManager trustManager) {
        OnePassLogger.d(TAG, PatternResultKeys.xorDecodeString(""), ErrorMessages.decodeString(""));
        // Appends every issuer the given manager accepts to the caller's list; an empty issuer
        // array leaves the list as it was.
        Collections.addAll(issuers, trustManager.getAcceptedIssuers());
        OnePassLogger.d(TAG, PatternResultKeys.xorDecodeString(""), ErrorMessages.decodeString(""));
    }

    /**
     * TrustManagerFactory에서 X509TrustManager를 찾아 반환합니다.
     *
     * @param trustManagerFactory TrustManagerFactory 인스턴스
     * @return X509TrustManager 인스턴스, 찾지 못한 경우 null
     */
    private X509TrustManager findX509TrustManager(TrustManagerFactory trustManagerFactory) {
        OnePassLogger.d(TAG, ErrorMessages.decodeString(""),
                PatternResultKeys.xorDecodeString(""));

        // Returns the first X509TrustManager in the factory's array and skips other TrustManager
        // kinds, so the array's order decides the result when several match.
        for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                OnePassLogger.i(TAG, ErrorMessages.decodeString(""),
                        PatternResultKeys.xorDecodeString(""));
                OnePassLogger.d(TAG, ErrorMessages.decodeString(""),
                        PatternResultKeys.xorDecodeString(""));
                return (X509TrustManager) trustManager;
            }
        }

        OnePassLogger.d(TAG, ErrorMessages.decodeString(""),
                PatternResultKeys.xorDecodeString(""));
        // Reached only when no entry is an X509TrustManager; createSystemTrustManager returns this
        // null and the constructor then throws.
        return null;
    }

    /**
     * 시스템 기본 TrustManager 생성
     *
     * @return X509TrustManager 인스턴스, 실패 시 null
     */
    private X509TrustManager createSystemTrustManager()
            throws KeyStoreException, NoSuchAlgorithmException {
        OnePassLogger.d(TAG, PatternResultKeys.xorDecodeString(""),
                ErrorMessages.decodeString(""));

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default trusted certificates.
        // Without init, getTrustManagers would throw IllegalStateException.
        trustManagerFactory.init((KeyStore) null);

        OnePassLogger.d(TAG, PatternResultKeys.xorDecodeString(""),
                ErrorMessages.decodeString(""));
        return findX509TrustManager(trustManagerFactory);
    }

    /**
     * 클라이언트 인증서 신뢰성 검증
     *
     * @param chain 클라이언트 인증서 체인
     * @param authType 인증 타입
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        OnePassLogger.d(TAG, PatternResultKeys.xorDecodeString(""),
                ErrorMessages.decodeString(""));

        // A rejection by the custom manager is not final: the same chain and authType go to the
        // system manager. A normal return from either manager means the chain is trusted.
        if (customTrustManager != null) {
            try {
                customTrustManager.checkClientTrusted(chain, authType);
            } catch (CertificateException e) {
                OnePassLogger.e(TAG, PatternResultKeys.xorDecodeString(""),
                        ErrorMessages.decodeString(""));
                OnePassLogger.e(TAG, PatternResultKeys.xorDecodeString(""),
                        ErrorMessages.decodeString("") + e.getMessage());
                // 사용자 지정 TrustManager 실패 시 시스템 TrustManager로 폴백
                systemTrustManager.checkClientTrusted(chain, authType);
            }
        } else {
            systemTrustManager.checkClientTrusted(chain, authType);
        }

        OnePassLogger.d(TAG, PatternResultKeys.xorDecodeString(""),
                ErrorMessages.decodeString(""));
    }

    /**
     * 서버 인증서 신뢰성 검증
     *
     * @param chain 서버 인증서 체인
     * @param authType 인증 타입
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        OnePassLogger.d(TAG, ErrorMessages.decodeString(""),
                PatternResultKeys.xorDecodeString(""));

        // Same two-step order as checkClientTrusted: only the system manager's
        // CertificateException reaches the caller.
        if (customTrustManager != null) {
            try {
                customTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                OnePassLogger.e(TAG, ErrorMessages.decodeString(""),
                        PatternResultKeys.xorDecodeString(""));
                OnePassLogger.e(TAG, ErrorMessages.decodeString(""),
                        PatternResultKeys.xorDecodeString("") + e.getMessage());
                // 사용자 지정 TrustManager 실패 시 시스템 TrustManager로 폴백
                systemTrustManager.checkServerTrusted(chain, authType);
            }
        } else {
            systemTrustManager.checkServerTrusted(chain, authType);
        }

        OnePassLogger.d(TAG, ErrorMessages.decodeString(""),
                PatternResultKeys.xorDecodeString(""));
    }

    /**
     * 허용된 발급자 인증서 목록 반환
     *
     * @return 허용된 발급자 인증서 배열
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        OnePassLogger.d(TAG, PatternResultKeys.xorDecodeString(""),
                ErrorMessages.decodeString(""));

        X509Certificate[] acceptedIssuers;
        // The issuers come from whichever manager the check methods would try first; the two lists
        // are never merged.
        if (customTrustManager != null) {
            OnePassLogger.i(TAG, PatternResultKeys.xorDecodeString(""),
                    ErrorMessages.decodeString(""));
            acceptedIssuers = customTrustManager.getAcceptedIssuers();
        } else {
            OnePassLogger.i(TAG, PatternResultKeys.xorDecodeString(""),
                    ErrorMessages.decodeString(""));
            acceptedIssuers = systemTrustManager.getAcceptedIssuers();
        }

        OnePassLogger.d(TAG, PatternResultKeys.xorDecodeString(""),
                ErrorMessages.decodeString(""));
        return acceptedIssuers;
    }
}
