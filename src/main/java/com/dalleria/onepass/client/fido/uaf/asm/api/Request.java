package com.dalleria.onepass.client.fido.uaf.asm.api;

/**
 * requestType of an {@link ASMRequest} (the values the ASM accepts)
 */
public enum Request {
    /**
     * Constants are written by name as the requestType string, so renaming one changes the value
     * sent.
     */
    GetInfo,
    Register,
    Authenticate,
    Deregister,
    GetRegistrations,
    OpenSettings
}
