package com.dalleria.onepass.client.fido.uaf.constants;

/**
 * Values of the UAFIntentType extra exchanged with the FIDO UAF client
 */
public enum UAFIntentType {
    /**
     * These names are the values of the extra, so their spelling must match the UAF client.
     */
    DISCOVER,
    CHECK_POLICY,
    UAF_OPERATION,
    UAF_OPERATION_RESULT,
    UAF_OPERATION_COMPLETION_STATUS
}
