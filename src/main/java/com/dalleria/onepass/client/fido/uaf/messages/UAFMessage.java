/*
 * Wraps a UAF protocol message string with free-form additional data and converts it to and from
 * JSON.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class UAFMessage {

    private String uafProtocolMessage;
    /**
     * Typed as Object, so Gson turns incoming JSON here into generic maps, lists, strings, numbers
     * or booleans.
     */
    private Object additionalData;

    public String getUafProtocolMessage(){
        return this.uafProtocolMessage;
    }

    public void setUafProtocolMessage(String uafProtocolMessage){
        this.uafProtocolMessage = uafProtocolMessage;
    }

    public static UAFMessage fromJson(String json){
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.fromJson(json, UAFMessage.class);
    }

    public String toJson(){
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.toJson(this);
    }
}
