package com.dalleria.onepass.client.http.ssl;

import com.dalleria.onepass.client.fido.uaf.messages.SendUAFResponse;
import com.dalleria.onepass.client.http.OnePassHttpException;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * One Pass HTTP 통신 시 사용되는 TrustManager 입니다.
 */
public class OnePassTrustManager implements X509TrustManager {
    /**
     * TrustManagerFactory로 생성한 X509TrustManager를 저장하기 위한 변수
     */
    private X509TrustManager defaultTrustManager;

    /**
     * 기본 X509TrustManager 를 찾아 저장합니다.
     * 찾지 못하면 OnePassHttpException 을 던집니다.
     */
    public OnePassTrustManager() throws OnePassHttpException {
        try {
            defaultTrustManager = findDefaultTrustManager();

        } catch (Exception e) {
            throw new OnePassHttpException(e.getMessage());
        }

        if (defaultTrustManager == null) {
            throw new OnePassHttpException(SendUAFResponse.unscrambleText(""));
        }
    }

    /***
     * TrustManagerFactory를 통해 디폴트 X509TrustManager를 가져오는 메서드
     * @return 디폴트 X509TrustManager 혹은 TrustManagerFactory로 X509TrustManager를 가져오지 못했을 경우 null
     */
    private X509TrustManager findDefaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        X509TrustManager trustManager = null;
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);

        for (TrustManager candidate : trustManagerFactory.getTrustManagers()) {
            if (candidate instanceof X509TrustManager) {
                trustManager = (X509TrustManager) candidate;
                break;
            }
        }

        return trustManager;
    }

    /**
     * 클라이언트의 인증서 검증은 수행하지 않습니다.
     * @param chains 검증 대상 클라이언트 인증서
     * @param authType 클라이언트 인증서 교환 방식 (e.g. RSA, DSA 등)
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chains, String authType) { }

    /**
     * 서버 인증서를 디폴트 X509TrustManager 로 검증합니다.
     * @param chains 검증 대상 서버 인증서
     * @param authType 서버 인증 방식
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chains, String authType) throws CertificateException {
        defaultTrustManager.checkServerTrusted(chains, authType);
    }

    /**
     * 디폴트 X509TrustManager 가 신뢰하는 CA(s)의 Certificate를 반환합니다.
     * @return 신뢰할 수 있는 상태로 구성된 X509Certificate
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers(); // *NOSONAR*
    }
}
