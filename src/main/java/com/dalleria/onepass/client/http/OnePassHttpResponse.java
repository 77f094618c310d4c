package com.dalleria.onepass.client.http;

import java.security.cert.Certificate;

/**
 * OnePass Server 에 대한 Response 전문을 VO 형태로 받고 getter로 넘김
 * @param <T> 응답 데이터 타입
 */
public class OnePassHttpResponse<T> {

    /**
     * 요청 결과를 전달받는 리스너
     * @param <T> 응답 데이터 타입
     */
    public interface Listener<T> {
        /**
         * Server Response 처리를 수행한다.
         * @param serverResponse 사용 개발자 지정형태로 전달
         */
        void onSuccess(T serverResponse);

        /**
         * Server Response 처리에 실패했을 경우를 지정한다.
         * @param error 발생한 오류
         */
        void onError(OnePassHttpException error);
    }

    private final T response;
    private final Certificate[] serverCertificates;
    private final OnePassHttpException error;

    /**
     * OnePassHttpResponse private 생성자
     * Success 일때는 response, serverCertificates가 설정되고 실패일때는 error가 설정된다.
     */
    private OnePassHttpResponse(T response, Certificate[] serverCertificates, OnePassHttpException error) {
        this.response = response;
        this.serverCertificates = serverCertificates;
        this.error = error;
    }

    public T getResponse() {
        return response;
    }

    public Certificate[] getServerCertificates() {
        return serverCertificates;
    }

    public OnePassHttpException getError() {
        return error;
    }

    /**
     * Server Response의 성공을 처리하는 객체
     */
    public final static class Success<T> extends OnePassHttpResponse<T> {
        /**
         * @param response 처리된 response
         * @param serverCertificates 서버 인증서
         * @see OnePassHttpResponse
         */
        public Success(T response, Certificate[] serverCertificates) {
            super(response, serverCertificates, null);
        }
    }

    /**
     * Server Response의 실패를 처리하는 객체
     */
    public final static class Error<T> extends OnePassHttpResponse<T> {

        /**
         * Server Response의 실패에 대한 처리
         * @param error 발생한 오류
         * @see OnePassHttpResponse
         */
        public Error(OnePassHttpException error) {
            super(null, null, error);
        }
    }

    // 끝에서부터 두 키를 번갈아 XOR 하여 문자열을 복원한다.
    public static String decryptString(final String encryptedString) {
        final int DECRYPT_KEY_1 = 0x72;
        final int DECRYPT_KEY_2 = 0x52;
        int length = encryptedString.length();
        char[] resultCharArray = new char[length];
        int i = length - 1;

        while (i >= 0) {
            resultCharArray[i] = (char) (encryptedString.charAt(i) ^ DECRYPT_KEY_2);
            int next = i - 1;

            if (next < 0) {
                break;
            }

            resultCharArray[next] = (char) (encryptedString.charAt(next) ^ DECRYPT_KEY_1);
            i = next - 1;
        }

        return new String(resultCharArray);
    }
}
