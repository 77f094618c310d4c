/*
 * Parses a server reply into a result code and a nested CustomChallengeContext through Gson.
 * Fields absent from the JSON stay null, so check getCustomChallenge before using it.
 */
package com.dalleria.onepass.context;

import com.google.gson.GsonBuilder;

public class DregServerResponse {

    private String resultCode;
    private CustomChallengeContext customChallenge;

    public String getResultCode() {
        return resultCode;
    }

    public CustomChallengeContext getCustomChallenge() {
        return customChallenge;
    }

    public static DregServerResponse fromJson(String json) {
        return new GsonBuilder().disableHtmlEscaping().create().fromJson(json, DregServerResponse.class);
    }
}
