package com.priretec.lockmodule.network;

import android.content.Context;
import android.os.Handler;

import com.priretec.lockmodule.api.PatternManager;
import com.priretec.lockmodule.core.PatternFileStore;
import com.dalleria.onepass.common.logger.OnePassLogger;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.Enumeration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.TrustManager;
import javax.security.cert.CertificateEncodingException;
import javax.security.cert.X509Certificate;

/**
 * HTTP/HTTPS 서버 통신을 담당하는 유틸리티 클래스.
 * <p>
 * HTTPS 요청 시 CertTrustManager를 이용한 인증서 검증을 적용합니다.
 * </p>
 *
 */
public class HttpRequestHelper {
    public static final String KEY_ERROR_CODE = "ERRORCODE";
    public static final String KEY_COMMAND_ID = "COMMAND_ID";
    public static final String KEY_ERROR_MSG = "ERRORMSG";
    public static final String KEY_RESULT = "RESULT";
    public static final String KEY_DATA = "DATA";

    // 기본 에러 코드. 요청 중 예외 발생 시 사용.
    public static int defaultErrorCode = 1000;

    static String currentUrl;
    private static final String LOG_TAG = "RaonHTTPRequest";

    /**
     * 서버로 HTTP/HTTPS 요청을 비동기로 전송합니다.
     * <p>
     * 내부적으로 HttpRequestThread를 생성하여 백그라운드에서 요청을 처리하며,
     * 응답 결과는 Handler로 전달됩니다.
     * </p>
     *
     * @param context   애플리케이션 컨텍스트
     * @param url       요청 URL
     * @param commandId 요청 커맨드 ID
     * @param postData  요청 전문
     * @param handler   응답 결과를 수신할 핸들러
     */
    public static void sendRequest(Context context, String url, String commandId, String postData,
                                   Handler handler) {
        HttpRequestThread thread = new HttpRequestThread(url, postData, context, commandId, handler);
        thread.start();

        OnePassLogger.d(LOG_TAG, PatternFileStore.decodeString(""), PatternManager.decodeString(""));
    }

    // Common function.

    /**
     * HTTPS 연결에서 서버 인증서의 바이트 배열을 추출합니다.
     *
     * @param urlConnection HTTPS 연결 객체
     * @return 서버 인증서 바이트 배열, 추출 실패 시 null
     */
    public static byte[] getServerCertificateBytes(HttpsURLConnection urlConnection) {
        OnePassLogger.d(LOG_TAG, PatternManager.decodeString(""), PatternFileStore.decodeString(""));

        byte[] certificateBytes = null;

        try {
            certificateBytes = urlConnection.getServerCertificates()[0].getEncoded();
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, PatternManager.decodeString(""), PatternFileStore.decodeString("") + e.getMessage());
        }

        OnePassLogger.d(LOG_TAG, PatternManager.decodeString(""), PatternFileStore.decodeString(""));

        return certificateBytes;
    }

    /**
     * SSL 세션의 피어 인증서 바이트 배열을 추출합니다.
     *
     * @param sslContext 클라이언트 SSL 컨텍스트
     * @return 피어 인증서 바이트 배열, 추출 실패 시 null
     */
    public static byte[] getSessionPeerCertificateBytes(SSLContext sslContext) {
        OnePassLogger.d(LOG_TAG, PatternManager.decodeString(""), PatternFileStore.decodeString(""));

        byte[] certificateBytes = null;

        if (sslContext != null) {
            SSLSessionContext sessionContext = sslContext.getClientSessionContext();
            Enumeration enumeration = sessionContext.getIds();

            if (enumeration != null && enumeration.hasMoreElements()) {
                byte[] id = (byte[]) enumeration.nextElement();

                try {
                    SSLSession session = sessionContext.getSession(id);

                    X509Certificate certificate = session.getPeerCertificateChain()[0];
                    certificateBytes = certificate.getEncoded();

                    OnePassLogger.i(LOG_TAG, PatternManager.decodeString(""), PatternFileStore.decodeString(""));
                    OnePassLogger.i(LOG_TAG, PatternManager.decodeString(""), PatternFileStore.decodeString("") + certificate.getIssuerDN());
                    OnePassLogger.i(LOG_TAG, PatternManager.decodeString(""), PatternFileStore.decodeString("") + certificate.getSubjectDN());
                } catch (SSLPeerUnverifiedException e) {
                    OnePassLogger.e(LOG_TAG, PatternManager.decodeString(""), PatternFileStore.decodeString("") + e.getMessage());
                } catch (CertificateEncodingException e) {
                    OnePassLogger.e(LOG_TAG, PatternManager.decodeString(""), PatternFileStore.decodeString("") + e.getMessage());
                } catch (Exception e) {
                    OnePassLogger.e(LOG_TAG, PatternManager.decodeString(""), PatternFileStore.decodeString("") + e.getMessage());
                }

                OnePassLogger.d(LOG_TAG, PatternManager.decodeString(""), PatternFileStore.decodeString(""));

                return certificateBytes;
            }
        }

        OnePassLogger.d(LOG_TAG, PatternManager.decodeString(""), PatternFileStore.decodeString(""));

        return certificateBytes;
    }

    /**
     * SSL 컨텍스트를 생성합니다.
     * <p>
     * CertTrustManager를 사용하여 인증서 검증을 수행합니다.
     * </p>
     *
     * @param context 애플리케이션 컨텍스트
     * @return 초기화된 SSL 컨텍스트, 생성 실패 시 null
     */
    public static SSLContext createSslContext(Context context) {
        OnePassLogger.d(LOG_TAG, PatternManager.decodeString(""), PatternFileStore.decodeString(""));

        SSLContext sslContext = null;
        try {
            OnePassLogger.i(LOG_TAG, PatternManager.decodeString(""), PatternFileStore.decodeString(""));

            sslContext = SSLContext.getInstance(PatternManager.decodeString(""));
            sslContext.init(null,
                    new TrustManager[]{
                            new CertTrustManager(context)
                    },
                    new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(LOG_TAG, PatternFileStore.decodeString(""), PatternManager.decodeString("") + e.getMessage());
        } catch (KeyManagementException e) {
            OnePassLogger.e(LOG_TAG, PatternFileStore.decodeString(""), PatternManager.decodeString("") + e.getMessage());
        } catch (KeyStoreException e) {
            OnePassLogger.e(LOG_TAG, PatternFileStore.decodeString(""), PatternManager.decodeString("") + e.getMessage());
        } catch (CertificateException e) {
            OnePassLogger.e(LOG_TAG, PatternFileStore.decodeString(""), PatternManager.decodeString("") + e.getMessage());
        } catch (IOException e) {
            OnePassLogger.e(LOG_TAG, PatternFileStore.decodeString(""), PatternManager.decodeString("") + e.getMessage());
        }

        OnePassLogger.d(LOG_TAG, PatternFileStore.decodeString(""), PatternManager.decodeString(""));

        return sslContext;
    }
}
