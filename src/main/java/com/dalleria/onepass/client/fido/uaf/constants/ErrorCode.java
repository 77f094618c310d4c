package com.dalleria.onepass.client.fido.uaf.constants;

/**
 * UAF error codes the client reports (values of the UAF ErrorCode registry)
 */
public enum ErrorCode {
    /**
     * getCode returns the value given here, not the ordinal.
     */
    UAF_PROTOCOL_ERROR((short) 0x06);

    private final short code;

    ErrorCode(short code) {
        this.code = code;
    }

    public short getCode() {
        return code;
    }
}
