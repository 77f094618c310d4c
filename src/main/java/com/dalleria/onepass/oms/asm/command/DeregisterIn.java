/*
 * Holds the appID and keyID of a deregister request, read from JSON by parse, where Gson syntax
 * errors are rethrown as a plain Exception that carries only their message.
 */
package com.dalleria.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * 등록 해제(Deregister) 요청의 입력 데이터
 * 		appID, keyID 필드를 가진다.
 */
public class DeregisterIn {
    /** App ID 정보 */
    private String appID;
    /** KEY ID 정보 */
    private String keyID;

    public static DeregisterIn parse(String input) throws Exception {
        Gson gson = new GsonBuilder().create();
        try {
            // Empty input makes Gson return null rather than throw, so callers must check the
            // result before calling the getters. Missing fields are left null.
            return gson.fromJson(input, DeregisterIn.class);
        } catch(JsonSyntaxException ex) {
            throw new Exception(ex.getMessage());
        }
    }

    public String getAppID() {
        return appID;
    }

    public String getKeyID() {
        return keyID;
    }

    public static String e_4(String s) {
        return s;
    }

    public static String xorDecode(String s) {
        return s;
    }

    public static String decodeText(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
