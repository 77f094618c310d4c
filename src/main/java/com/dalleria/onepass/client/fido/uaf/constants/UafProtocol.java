/*
 * Size limits for challenge and user-name buffers, shared as interface constants.
 */
package com.dalleria.onepass.client.fido.uaf.constants;

public interface UafProtocol {
    int CHALLENGE_BUFFER_MAX_SIZE = 64;
    /**
     * A valid challenge length lies from 8 to 64 inclusive.
     */
    int CHALLENGE_BUFFER_MIN_SIZE = 8;

    int USER_NAME_BUFFER_MAX_SIZE = 128;
}
