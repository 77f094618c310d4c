/*
 * Holds a request's op, context and previousRequest and moves it to and from JSON with Gson;
 * callers set op and context and then call toJson. toString joins the three values with strings
 * returned by helper calls in OPRegister and SendUAFResponse.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.onepass.client.OPRegister;

public class GetUAFRequest {

    private String context;

    private String op;

    private String previousRequest;

    public void setContext(String context){
        this.context=context;
    }

    public void setOp(String op){
        this.op=op;
    }

    /**
     * Only JsonSyntaxException is rewrapped, as a plain Exception whose message comes from
     * SendUAFResponse.unscrambleText; other failures pass through unchanged.
     */
    public static GetUAFRequest fromJson(String json) throws Exception {
        GetUAFRequest getUAFRequest;
        try{
        getUAFRequest = new GsonBuilder().create().fromJson(json, GetUAFRequest.class);

        }catch(JsonSyntaxException e){
                throw new Exception(SendUAFResponse.unscrambleText(""));
        }

        return getUAFRequest;
    }

    public String toJson() {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }

    @Override
    public String toString() {
        return OPRegister.decodeLiteral("") + op +
                SendUAFResponse.unscrambleText("") +
                previousRequest + OPRegister.decodeLiteral("") +
                context + SendUAFResponse.unscrambleText("");
    }

    /**
     * 문자열을 역난독화한다
     * @param obfuscated 난독화된 문자열
     * @return 문자열에 대한 역난독화 결과
     */
    public static String unscrambleText(final String obfuscated) {

        int size = obfuscated.length();
        char[] unscrambledText = new char[size];
        // Walks from the end two characters per pass, since the post-decrement in the array index
        // adds a second step: the last, third-last and so on are XORed with 0x22, the rest with
        // 0x48, so a length-3 input uses 0x22, 0x48, 0x22.
        for (int i = size - 1; i >= 0; i--) {
            char encodedChar = obfuscated.charAt(i);
            unscrambledText[i--] = (char)(encodedChar ^ 0x22);

            if (i < 0)
                break;

            encodedChar = obfuscated.charAt(i);
            unscrambledText[i] = (char)(encodedChar ^ 0x48);
        }

        return new String(unscrambledText);
    }

    public static String decodeText(String s) {
        return s;
    }
}
