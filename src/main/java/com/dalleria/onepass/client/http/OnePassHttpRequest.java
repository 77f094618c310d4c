package com.dalleria.onepass.client.http;

import com.dalleria.onepass.common.constants.OnePassServerProtocol;
import com.dalleria.onepass.data.OPDataManager;

import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;

/**
 * OnePass Server 로 보내는 요청. OnePassHttpRequestHandler 가 전송하고, 응답은 parseResponse 에서 처리한다.
 * @param <T> 응답 데이터 타입
 */
public abstract class OnePassHttpRequest<T> {

    /**
     * HTTP 요청 메서드
     */
    public enum Method {
        GET,
        POST
    }

    private final Method method;
    private final String url;
    private final byte[] body;
    /**
     * The map is returned as is, so headers are added through getHeaders before the request is
     * sent.
     */
    private final Map<String, String> headers = new HashMap<>();

    /**
     * @param method 요청 메서드
     * @param url 요청 URL
     * @param body POST 로 보낼 데이터 (없으면 null)
     */
    protected OnePassHttpRequest(Method method, String url, byte[] body) {
        this.method = method;
        this.url = url;
        // The array is kept without a copy, so changes the caller makes after construction are
        // what gets sent.
        this.body = body;
    }

    public Method getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public byte[] getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Every request uses this content type unless a subclass overrides it.
     */
    public String getContentType() {
        return OnePassServerProtocol.REQUEST_CONTENT_TYPE;
    }

    /**
     * Both timeouts are read from OPDataManager on each call, not at construction, so a changed
     * setting applies to requests already built.
     */
    public int getConnectTimeoutMs() {
        return OPDataManager.GetConnectionTimeoutMillis();
    }

    public int getReadTimeoutMs() {
        return OPDataManager.GetReadTimeoutMillis();
    }

    /**
     * 서버 응답을 파싱한다.
     * @param headers 응답 헤더
     * @param data 응답 데이터
     * @param serverCertificates 서버 인증서 (HTTPS 가 아니면 null)
     * @return 파싱된 응답
     */
    protected abstract OnePassHttpResponse<T> parseResponse(Map<String, String> headers, byte[] data, Certificate[] serverCertificates);
}
