/*
 * Server reply holding a status code, description, session key, expired key IDs and an optional
 * custom challenge, parsed once from JSON and read through getters.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalleria.onepass.context.CustomChallengeContext;

public class ServerResponse {

    private int statusCode;
    private String description;
    private String sessionKey;
    private String[] expiredKeyIds;
    private CustomChallengeContext customChallenge;

    public ServerResponse() {
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public String getDescription() {
        return this.description;
    }

    public String getSessionKey(){ return this.sessionKey; }

    /**
     * Returns the parsed array itself, so changes a caller makes show in this object; it is null
     * when the JSON has no such key.
     */
    public String [] getExpiredKeyIds(){
        return this.expiredKeyIds;
    }

    public CustomChallengeContext getCustomChallenge() {
        return customChallenge;
    }

    public static ServerResponse fromJson(String json) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.fromJson(json, ServerResponse.class);
    }
}
