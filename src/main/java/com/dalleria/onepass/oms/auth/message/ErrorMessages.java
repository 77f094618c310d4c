package com.dalleria.onepass.oms.auth.message;

import android.content.Context;

import com.dalleria.onepass.oms.auth.storage.AuthDbHelper;
import com.dalleria.onepass.oms.auth.storage.AuthRecord;
import com.dalleria.onepass.oms.auth.storage.TokenColumns;

import java.util.Arrays;

public class ErrorMessages {
    /**
     * 인증장치가 사용자 검증을 막아 둔 상태(검증 정보가 미검증으로 남은 상태)인지
     */
    public boolean isLocked(Context context, byte[] aaid) {
        // An unknown AAID counts as not locked.
        AuthRecord record = AuthDbHelper.getInstance(context).findAuthRecord(aaid);
        return record != null && record.getUserVerify() == TokenColumns.getUnverifiedValue();
    }

    /**
     * 사용자 검증(UV) 토큰이 인증장치에 저장된 토큰과 같고 유효 기간 안인지.
     * 기간은 tokencreationtime(ms) 부터 tokenlifetime(초) 동안이다.
     */
    public boolean verifyUvToken(Context context, byte[] uvToken, byte[] aaid) {
        AuthRecord record = AuthDbHelper.getInstance(context).findAuthRecord(aaid);
        // A missing record, a null token or a different token value all fail before the time
        // check.
        if (record == null || uvToken == null || !Arrays.equals(uvToken, record.getTokenValue())) {
            return false;
        }
        // The lifetime is in seconds and the creation time in ms. Example: created at 1,000,000 ms
        // with a lifetime of 60 gives a token valid until 1,060,000 ms, exclusive.
        return System.currentTimeMillis() < record.getTokenCreationTime() + record.getTokenLifetime() * 1000L;
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
