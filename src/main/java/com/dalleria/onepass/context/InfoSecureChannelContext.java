/*
 * Holds a server public key and a nonce; there are no setters, so their values come from outside
 * these methods.
 */
package com.dalleria.onepass.context;

import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;

public class InfoSecureChannelContext {

    private String serverPuk;
    private String nonce;

    public InfoSecureChannelContext() {
    }

    /**
     * Decodes the Base64URL key text, and any exception, such as one from malformed input, yields
     * null instead.
     */
    public byte[] getServerPukToByte() {
        try {
            return Base64URLHelper.decode(this.serverPuk);
        } catch (Exception e) {
            return null;
        }
    }

    public String getNonce() {
        return nonce;
    }
}
