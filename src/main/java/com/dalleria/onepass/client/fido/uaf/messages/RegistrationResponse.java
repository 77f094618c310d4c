/*
 * Registration response carrying a header, fcParams and a list of assertions, read and written as
 * a one-element JSON array like the request.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class RegistrationResponse {

    private OperationHeader header;
    private String fcParams;
    private ArrayList<AuthenticatorRegistrationAssertion> assertions;

    public RegistrationResponse(){
    }

    public void setFCParams(String FCParams){ this.fcParams = FCParams; }
    public void setHeader(OperationHeader operationHeader){ this.header = operationHeader; }

    public ArrayList<AuthenticatorRegistrationAssertion> getAssertionList(){
        return this.assertions;
    }

    /**
     * Creates the list on first use, so a response with no added assertions keeps it null and Gson
     * leaves it out of the JSON.
     */
    public void addAssertion(AuthenticatorRegistrationAssertion authenticatorRegistrationAssertion){
        if (this.assertions == null){
            this.assertions = new ArrayList<AuthenticatorRegistrationAssertion>();
        }
        this.assertions.add(authenticatorRegistrationAssertion);
    }

    public void fromJson(String json){
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // Reads only the first element of the array and replaces all three fields with its values.
        RegistrationResponse response = gson.fromJson(json, RegistrationResponse[].class)[0];
        this.header = response.header;
        this.fcParams = response.fcParams;
        this.assertions = response.assertions;
    }

    public String toJson(){
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.toJson(new RegistrationResponse[]{this});
    }
}
