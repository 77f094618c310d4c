/*
 * Wraps the result Bundle of a successful request and reads its named values; the token is set
 * separately.
 */
package com.dalleria.onepass.data;

import android.os.Bundle;

/**
 * 요청 성공 시 ResponseListener.onSuccess 로 전달되는 결과.
 */
public class OnePassResponse {

    private final Bundle resultData;
    private String jsonWebToken;

    public OnePassResponse(Bundle resultData) {
        // A null Bundle is replaced by an empty one, so the getters give 0 or null instead of
        // failing.
        this.resultData = resultData != null ? resultData : new Bundle();
    }

    public int getResultCode() {
        return resultData.getInt("resultCode");
    }

    public String getResultMessage() {
        return resultData.getString("resultMsg");
    }

    public String getSessionKey() {
        return resultData.getString("sessionKey");
    }

    /** 등록/인증에 사용된 인증장치의 사용자 확인 방식 (없으면 0) */
    public int getUserVerification() {
        // Accepts an Integer or any value whose text is a number: "2" gives 2, while "x" or a
        // missing key gives 0.
        Object value = resultData.get("userVerification");
        if (value instanceof Integer) {
            return (Integer) value;
        }
        try {
            return value != null ? Integer.parseInt(value.toString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getJsonWebToken() {
        return jsonWebToken;
    }

    public void setJsonWebToken(String jsonWebToken) {
        this.jsonWebToken = jsonWebToken;
    }
}
