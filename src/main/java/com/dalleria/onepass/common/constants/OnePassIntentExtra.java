package com.dalleria.onepass.common.constants;

/**
 * Names of the intent extras the caller gives the client activity (used through name())
 */
public enum OnePassIntentExtra {
    /**
     * The extra key is the constant's name() text, so renaming the constant changes the key
     * callers must put.
     */
    PUSH_DEVICE_TOKEN
}
