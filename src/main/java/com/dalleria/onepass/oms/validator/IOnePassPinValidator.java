package com.dalleria.onepass.oms.validator;

/**
 * 앱이 PIN 규칙을 더 검사할 때 OMSPinManager.SetValidator 로 넣는 검사기.
 * 결과는 callback 의 onSuccess / onError 로 알린다.
 */
public interface IOnePassPinValidator {

    /**
     * @param pin 입력된 PIN (호출이 끝나면 지워진다)
     * @param callback 검사 결과를 받을 곳
     */
    void onValidate(byte[] pin, IOnePassPinValidateResultCallback callback);
}
