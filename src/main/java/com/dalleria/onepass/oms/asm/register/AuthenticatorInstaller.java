package com.dalleria.onepass.oms.asm.register;

import android.content.Context;

import com.dalleria.onepass.oms.asm.model.ASMDbHelper;
import com.dalleria.onepass.oms.auth.storage.AuthDbHelper;

/**
 * 인증장치 처음 설치: ASM 과 인증장치의 저장소를 만든다. 인증장치 등록은 {@link AuthRegistrar} 가 한다.
 */
public class AuthenticatorInstaller {
    /**
     * Run once at first install, before any registration through AuthRegistrar.
     */
    public static void install(Context context) {
        AuthDbHelper.getInstance(context).initialize();
        ASMDbHelper.getInstance(context).initialize();
    }

    /**
     * Returns the input unchanged, including null; decode below does the same.
     */
    public static String decodeString(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
