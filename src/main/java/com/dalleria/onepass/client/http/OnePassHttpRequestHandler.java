/*
 * Sends one HTTP or HTTPS request described by an OnePassHttpRequest and turns the outcome into an
 * OnePassHttpResponse. handleRequest runs the work on a fresh single-thread executor and blocks on
 * its Future. executeRequest opens the connection and applies headers, timeouts and an optional
 * POST body. On 200 it passes the body, the response headers and the server certificates to the
 * request's parseResponse; otherwise it builds an Error. HTTPS connections get a socket factory
 * from createSslContext when one can be built. The executor field is the only mutable state and is
 * replaced on each handleRequest call.
 */
package com.dalleria.onepass.client.http;

import com.dalleria.onepass.client.constants.OnePassError;
import com.dalleria.onepass.common.CommonFunctions;
import com.dalleria.onepass.common.logger.OnePassLog;
import com.dalleria.onepass.structs.InfoQRPUSH;
import com.priretec.lockmodule.network.CertTrustManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * HTTP 요청을 직접 처리하는 클래스
 * 요청은 handleRequest 로 들어오며, 응답 처리는 요청의 parseResponse 에서 함.
 * @param <T> 응답 데이터 타입
 */
public final class OnePassHttpRequestHandler<T> {
    private static final String jsonMimeType = "application/json";
    private static final String httpsProtocol = "https";
    private static final String contentTypeHeaderName = "Content-Type";
    private static final String acceptHeaderName = "Accept";

    /**
     * HTTP 통신을 수행할 executor
     */
    private ExecutorService executor;

    /**
     * CertTrustManager 를 사용하는 SSLContext 를 생성하는 메서드
     * @return SSLContext의 인스턴스 (null일 수 있다)
     */
    private SSLContext createSslContext() {
        // Stays null if getInstance or init throws; the exception is only printed, and the caller
        // then keeps the connection's default socket factory.
        SSLContext sc = null;

        try {
            sc = SSLContext.getInstance(CommonFunctions.xorDecode(""));
            TrustManager[] tms = new TrustManager[1];
            CertTrustManager tm = new CertTrustManager();
            tms[0] = tm;
            // A null key manager array means no client certificate is offered; the single
            // CertTrustManager is what this context consults for server trust.
            sc.init(null, tms, new SecureRandom());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sc;
    }

    /**
     * Parse Http Response Header
     * @param conn conn
     * @return 서버의 응답 헤더
     */
    private Map<String, String> extractHeaders(HttpURLConnection conn) {
        // Several values under one header name are joined with ';' in list order, e.g. Set-Cookie
        // values a=1 and b=2 become "a=1;b=2"; a null header map yields an empty map.
        Map<String, String> headers = new HashMap<>();
        Map<String, List<String>> headerFields = conn.getHeaderFields();

        if (headerFields != null) {
            for (Map.Entry<String, List<String>> headerField : headerFields.entrySet()) {
                // HttpURLConnection reports the status line under a null key; skipping it keeps
                // only named headers.
                if (headerField.getKey() == null) continue;

                StringBuilder values = new StringBuilder();

                for (String value : headerField.getValue()) {
                    if (values.length() > 0) values.append(';');
                    values.append(value);
                }

                headers.put(headerField.getKey(), values.toString());
            }
        }

        return headers;
    }

    /**
     * 요청을 전송하고 응답을 반환함
     * @param oPassRequest 전송할 요청
     * @return 파싱된 응답, 또는 HTTP 오류 시 Error
     */
    private OnePassHttpResponse<T> executeRequest(OnePassHttpRequest<T> oPassRequest) {
        // Declared outside the try so the finally block can close the reader and disconnect
        // whatever was opened, even when an exception escapes.
        BufferedReader br = null;
        HttpURLConnection conn = null;

        try {
            // A malformed URL throws MalformedURLException, which is an IOException, so it ends in
            // the Error result below rather than in an exception from handleRequest.
            URL url = new URL(oPassRequest.getUrl());
            // Stays null for plain HTTP, so parseResponse receives null certificates in that case.
            Certificate[] serverCertificates = null;

            if (url.getProtocol().equals(httpsProtocol)) {
                // For an https URL, openConnection returns an HttpsURLConnection, and the cast
                // relies on that.
                conn = (HttpsURLConnection) url.openConnection();
                ((HttpsURLConnection) conn).setHostnameVerifier(
                        (hostname, session) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session));
                // When no SSLContext could be built, the connection keeps its default socket
                // factory.
                SSLContext sc = createSslContext();

                if (sc != null) {
                    ((HttpsURLConnection) conn).setSSLSocketFactory((sc.getSocketFactory()));
                }

            } else {
                conn = (HttpURLConnection) url.openConnection();
            }

            // Follows the JVM-wide HttpURLConnection.getFollowRedirects flag, so changing that
            // static setting changes this request too.
            conn.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
            // Request headers are applied first, so the Accept and Content-Type values set below
            // for POST are applied after them.
            Map<String, String> reqHeaders = oPassRequest.getHeaders();

            if (reqHeaders != null) {
                for (Map.Entry<String, String> header : reqHeaders.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            //Timeout Time 설정
            conn.setConnectTimeout(oPassRequest.getConnectTimeoutMs());
            // For both timeouts, a value of 0 means wait indefinitely, per HttpURLConnection.
            conn.setReadTimeout(oPassRequest.getReadTimeoutMs());
            conn.setUseCaches(false);
            conn.setDoInput(true);
            // The enum name is the HTTP verb; setRequestMethod throws ProtocolException, which is
            // an IOException, for a verb it does not accept.
            String reqMethod = oPassRequest.getMethod().name();
            conn.setRequestMethod(reqMethod);

            // Only POST enables output; other methods send no body even when getBody is non-null.
            if (reqMethod.equals(OnePassHttpRequest.Method.POST.name())) {
                conn.setDoOutput(true);
                // setRequestProperty replaces, so any Accept supplied in the request's headers is
                // overridden for POST.
                conn.setRequestProperty(acceptHeaderName, jsonMimeType);
                byte[] body = oPassRequest.getBody();

                if (body != null) {
                    // addRequestProperty appends, so a Content-Type already present in the request
                    // headers is kept alongside this one.
                    conn.addRequestProperty(contentTypeHeaderName, oPassRequest.getContentType());
                    // Opening the output stream connects, so every header has to be set before
                    // this line.
                    conn.getOutputStream().write(body);
                }
            }

            // Blocks until the status line arrives or the read timeout fires; a timeout surfaces
            // as an IOException and is handled in the catch below.
            int resCode = conn.getResponseCode();

            switch (resCode) {
                // Only 200 is parsed; any other status, including other 2xx codes such as 201 or
                // 204, becomes an Error carrying that code.
                case HttpURLConnection.HTTP_OK: {
                    StringBuilder resData = new StringBuilder();
                    // The body is decoded as UTF-8; readLine drops line terminators, so the
                    // appended lines reach parseResponse with no line breaks between them.
                    br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
                    String line;

                    while (true) {
                        line = br.readLine();

                        if (line == null) {
                            break;
                        }

                        resData.append(line);
                    }

                    // Read here, before finally disconnects, and only for HTTPS; on plain HTTP
                    // serverCertificates stays null.
                    if (conn instanceof HttpsURLConnection) {
                        serverCertificates = ((HttpsURLConnection) conn).getServerCertificates();
                    }

                    return oPassRequest.parseResponse(
                            extractHeaders(conn),
                            resData.toString().getBytes(),
                            serverCertificates
                    );
                }
                default: {
                    return new OnePassHttpResponse.Error<>(new OnePassHttpException(resCode));
                }
            }

        } catch (IOException ioEx) {

            // Any IOException, including connect or read timeouts and refused connections, is
            // printed, logged and turned into an Error with the HTTP_ERROR code; runtime
            // exceptions are not caught here and reach handleRequest's caller as an
            // ExecutionException.
            ioEx.printStackTrace();
            OnePassLog.d(CommonFunctions.xorDecode("") + ioEx.getMessage() + InfoQRPUSH.decodeText(""));
            return new OnePassHttpResponse.Error<>(new OnePassHttpException(OnePassError.HTTP_ERROR.getCode(), CommonFunctions.xorDecode("") + ioEx.getMessage() + InfoQRPUSH.decodeText("")));

        } finally {

            // The reader is non-null only on the 200 path; a close failure is ignored so that
            // disconnect still runs.
            if (br != null) {
                try {
                    br.close();

                } catch (IOException ignore) {
                }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 요청을 단일 스레드 executor 에서 실행하고 결과를 기다린다.
     * @param oPassRequest 전송할 요청
     * @return 서버 응답
     */
    public OnePassHttpResponse<T> handleRequest(OnePassHttpRequest<T> oPassRequest) throws ExecutionException, InterruptedException {
        // Each call creates a new single-thread executor and stores it in the field, replacing any
        // earlier one.
        executor = Executors.newSingleThreadExecutor();

        try {
            Callable<OnePassHttpResponse<T>> callable = () -> runRequest(oPassRequest);
            Future<OnePassHttpResponse<T>> future = executor.submit(callable);
            // Blocks the calling thread until the request finishes; an exception thrown inside the
            // task arrives as ExecutionException, and interrupting the caller throws
            // InterruptedException.
            return future.get();

        } finally {
            // Runs whether get returned or threw, so each call's worker thread is shut down; if
            // the caller was interrupted, the still-running task is sent an interrupt.
            executor.shutdownNow();
        }
    }

    /**
     * executor 에서 실행되는 요청 처리
     */
    private OnePassHttpResponse runRequest(OnePassHttpRequest oPassRequest) throws Exception {
        // Delegates to executeRequest, which returns an Error rather than throwing for I/O
        // failures.
        return executeRequest(oPassRequest);
    }

    /**
     * 가비지 컬렉터가 지우기 직전에 수행한다.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Shuts down the last stored executor if it is still running when the handler is
        // collected; handleRequest normally has already done so.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
    }
}
