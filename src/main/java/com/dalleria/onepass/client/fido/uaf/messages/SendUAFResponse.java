/*
 * Outgoing message pairing a UAF response with an optional custom challenge, serialized with Gson.
 * context has no setter here, and null fields are omitted because serializeNulls is not enabled.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

import com.google.gson.GsonBuilder;
import com.dalleria.onepass.context.CustomChallengeContext;

public class SendUAFResponse {

    private String uafResponse;
    private String context;
    private CustomChallengeContext customChallenge;

    public void setUafResponse(String uafResponse){
        this.uafResponse = uafResponse;
    }

    public void setCustomChallenge(CustomChallengeContext customChallengeContext){
        this.customChallenge = customChallengeContext;
    }

    public String toJson() {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }

    /**
     * 문자열을 역난독화한다
     * @param obfuscated 난독화된 문자열
     * @return 문자열에 대한 역난독화 결과
     */
    public static String unscrambleText(final String obfuscated) {

        int size = obfuscated.length();
        char[] unscrambledText = new char[size];
        // Same two-step backward walk as the other unscramble routines: 0x13 on the last,
        // third-last and so on, and 0x6a on the rest, so a length-2 input uses 0x6a, then 0x13.
        for (int i = size - 1; i >= 0; i--) {
            char encodedChar = obfuscated.charAt(i);
            unscrambledText[i--] = (char)(encodedChar ^ 0x13);

            if (i < 0)
                break;

            encodedChar = obfuscated.charAt(i);
            unscrambledText[i] = (char)(encodedChar ^ 0x6a);
        }

        return new String(unscrambledText);
    }
}
