/*
 * Argument object for an authenticate request: callers set the app ID, key IDs, final challenge
 * and transactions through setters, and the class has no getters, so its private fields are read
 * only where something inspects them directly, such as reflective serialization.
 */
package com.dalleria.onepass.client.fido.uaf.asm.api;

/**
 * <b>Set args of {@link Request#Authenticate Authenticate} in the {@link ASMRequest}</b>
 */
public class AuthenticateIn {

    private String appID;
    private String[] keyIDs;
    private String finalChallenge;
    private Transaction[] transaction;

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setKeyIDs(String[] keyIDs) {
        this.keyIDs = keyIDs;
    }

    public void setFinalChallenge(String finalChallenge) {
        this.finalChallenge = finalChallenge;
    }

    public void setTransaction(Transaction[] transaction) {
        this.transaction = transaction;
    }
}
