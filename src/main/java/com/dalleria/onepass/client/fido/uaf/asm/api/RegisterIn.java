/*
 * Setter-only argument object for a register request, carrying attestation type, app ID, username
 * and final challenge.
 */
package com.dalleria.onepass.client.fido.uaf.asm.api;

/**
 * <b>Set args of {@link Request#Register Register} in the {@link com.dalleria.onepass.client.fido.uaf.asm.api.ASMRequest}</b>
 */
public class RegisterIn {

    /**
     * Boxed Short, so it stays null when unset instead of defaulting to zero.
     */
    private Short attestationType;
    private String appID;
    private String username;
    private String finalChallenge;

    public void setAttestationType(Short attestationType) {
        this.attestationType = attestationType;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setFinalChallenge(String finalChallenge) {
        this.finalChallenge = finalChallenge;
    }
}
