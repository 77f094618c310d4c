package com.dalleria.onepass.oms.asm.utility;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * ASM 컨텍스트 객체들이 함께 쓰는 Gson 인스턴스
 */
public class JsonHelper {

    /**
     * Default settings. Gson instances are thread-safe, so this one instance serves all callers.
     */
    public static final Gson gson = new GsonBuilder().create();

}
