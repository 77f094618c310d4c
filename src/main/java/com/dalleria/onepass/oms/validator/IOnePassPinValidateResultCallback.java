package com.dalleria.onepass.oms.validator;

import android.os.Bundle;

/**
 * PIN 검사 결과를 받는다.
 */
public interface IOnePassPinValidateResultCallback {

    void onSuccess(Bundle bundle);

    /**
     * @param message 사용자에게 보일 오류 문구
     */
    void onError(String message, Bundle bundle);
}
