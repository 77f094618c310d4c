/*
 * Gson-mapped authentication response that collects sign assertions and serialises as a
 * one-element JSON array.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class AuthenticationResponse {
    private OperationHeader header;
    private String fcParams;
    private ArrayList<AuthenticatorSignAssertion> assertions;

    public void setHeader(OperationHeader header) {
        this.header = header;
    }

    public void setFcParams(String fcParams) {
        this.fcParams = fcParams;
    }

    public void addAssertion(AuthenticatorSignAssertion assertion) {
        // The list is created only on the first add, so a response with no assertions keeps a null
        // field, which Gson leaves out of the JSON by default.
        if (this.assertions == null) this.assertions = new ArrayList<>();
        assertions.add(assertion);
    }

    public String toJson() {
        // Wrapped in an array to match the array shape used by the request classes.
        AuthenticationResponse[] list = new AuthenticationResponse[]{this};
        return new GsonBuilder().disableHtmlEscaping().create().toJson(list);
    }
}
