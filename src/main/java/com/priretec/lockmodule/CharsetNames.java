package com.priretec.lockmodule;

import android.content.Context;

import com.priretec.lockmodule.api.PatternDesign;

/**
 * 패턴 화면 안내/오류 문구 (PatternDesign 설정 문구)
 */
public class CharsetNames {

    private final PatternDesign design;

    public CharsetNames(PatternDesign design, Context context) {
        this.design = design;
    }

    // 등록 화면 안내
    public String getDefaultDescription() {
        return design.getContentRegist();
    }

    // 인증/변경 화면 안내
    public String getRegisteredDescription() {
        return design.getContentAuth();
    }

    // 등록 확인 (한 번 더 입력)
    public String getConfirmMessage() {
        return design.getContentReregist();
    }

    // 다시 입력
    public String getRetryMessage() {
        // Retry shows the same text as the registration prompt.
        return design.getContentRegist();
    }

    // 변경 실패 후 현재 패턴 다시 입력
    public String getChangeFailMessage() {
        return design.getContentChange();
    }

    // 점 하나만 입력
    public String getMessage() {
        // A single dot and a too-short pattern share the lack text.
        return design.getDescFailLack();
    }

    // 최소 길이 미만
    public String getTooShortMessage() {
        return design.getDescFailLack();
    }

    // 등록 시 두 패턴 불일치
    public String getMismatchMessage() {
        return design.getDescRegistIncorrect();
    }

    // 사용할 수 없는 쉬운 패턴
    public String getEasyPatternMessage() {
        return design.getDescSimple();
    }

    // 등록 실패
    public String getRegisterFailMessage() {
        return design.getDescFailRegist();
    }

    /**
     * This is the same text as getRegisterFailMessage.
     */
    public String getFailureMessage() {
        return design.getDescFailRegist();
    }

    // 인증 불일치 (횟수와 함께 표시)
    public String getBiometricMessage() {
        return design.getDescAuthIncorrect();
    }

    // 오류 횟수 초과
    public String getTryCountOverMessage() {
        return design.getDescFailMax();
    }

    /**
     * This, getTryCountOverMessage and getLockedMessage all return the maximum-failure text.
     */
    public String getWrongCountMessage() {
        return design.getDescFailMax();
    }

    public String getLockedMessage() {
        return design.getDescFailMax();
    }

    // 등록된 패턴 없음
    public String getNotRegisteredMessage() {
        return design.getDescNotRegist();
    }

    /**
     * Returns its argument unchanged.
     */
    public static String decodeString(String s) {
        return s;
    }
}
