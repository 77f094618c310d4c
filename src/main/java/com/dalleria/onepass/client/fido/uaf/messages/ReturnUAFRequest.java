/*
 * Reply to a UAF request, parsed from JSON with Gson and read through getters; op is parsed but
 * has no getter.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class ReturnUAFRequest {

    private long statusCode;
    private String uafRequest;
    private String customChallengeVersion;
    private String op;

    public ReturnUAFRequest(){
    }

    public long getStatusCode(){
        return this.statusCode;
    }

    public String getUafRequest(){
        return this.uafRequest;
    }

    public String getCustomChallengeVersion() {
        return customChallengeVersion;
    }

    /**
     * Malformed JSON throws JsonSyntaxException, and a missing statusCode stays 0.
     */
    public static ReturnUAFRequest fromJson(String json) throws JsonSyntaxException {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.fromJson(json, ReturnUAFRequest.class);
    }

}
