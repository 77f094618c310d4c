package com.dalleria.onepass.client.fido.uaf.constants;

/**
 * Names of the intent extras exchanged with the FIDO UAF client (used through name())
 */
public enum UafIntentExtra {
    /**
     * Keys are taken from name(), so renaming or recasing a constant changes the extra key.
     */
    UAFIntentType,
    message,
    origin,
    channelBindings,
    responseCode,
    errorCode
}
