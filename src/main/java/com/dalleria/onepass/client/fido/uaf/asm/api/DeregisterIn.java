package com.dalleria.onepass.client.fido.uaf.asm.api;

/**
 * <b>Set args of {@link Request#Deregister Deregister} in the {@link com.dalleria.onepass.client.fido.uaf.asm.api.ASMRequest}</b>
 */
public class DeregisterIn {

    private String appID;
    private String keyID;

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setKeyID(String keyID) {
        this.keyID = keyID;
    }
}
