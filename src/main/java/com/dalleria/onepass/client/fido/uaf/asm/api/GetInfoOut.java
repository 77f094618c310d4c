/*
 * Getter-only wrapper returning the stored AuthenticatorInfo array as is, null if never filled.
 */
package com.dalleria.onepass.client.fido.uaf.asm.api;

import com.dalleria.onepass.client.fido.uaf.messages.AuthenticatorInfo;

public class GetInfoOut {

    private AuthenticatorInfo[] Authenticators;

    public AuthenticatorInfo[] getAuthenticators() {
        return Authenticators;
    }
}
