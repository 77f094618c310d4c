package com.dalleria.oneaccessex.constants;

/**
 * 화면 사이에 넘기는 Intent extra 의 키. 키 문자열은 상수 이름(name())이다.
 */
public enum IntentExtra {
    /**
     * Renaming a constant changes its key, so sender and receiver must agree.
     */
    MFA_USER_ID,
    MFA_SITE_ID,
    MFA_DEVICE_ID,
    MFA_SERVER_URL,
    ONEPASS_SERVER_URL,
    ONEPASS_SITE_ID,
    ONEPASS_SERVICE_ID,
    PUSH_DATA
}
