/*
 * Holds a single rpContext string and serializes it to JSON, omitting the field when it is null.
 */
package com.dalleria.onepass.client.server.api.data;

import com.google.gson.GsonBuilder;

public class UAFContext {
    private String rpContext;

    public void setRpContext(String rpContext) {
        this.rpContext = rpContext;
    }

    public String toJson() {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }
}
