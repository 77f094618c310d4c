/*
 * Holds the inputs of a policy-check client operation. The constructor rejects a null or empty
 * message with a UafProtocolException before any field is set, so every instance holds a non-empty
 * message. The origin is stored without any check.
 */
package com.dalleria.onepass.client.fido.uaf.client.operations;

import android.text.TextUtils;

import com.dalleria.onepass.client.fido.uaf.client.UafClientOperation;
import com.dalleria.onepass.client.fido.uaf.exception.UafProtocolException;
import com.dalleria.onepass.client.fido.uaf.messages.GetUAFRequest;

public class CheckPolicy extends UafClientOperation {
    private final String message;
    private final String origin;

    public CheckPolicy(String message, String origin) throws UafProtocolException {
        if (TextUtils.isEmpty(message)) {
            throw new UafProtocolException(GetUAFRequest.unscrambleText(""));
        }
        this.message = message;
        this.origin = origin;
    }

    @Override
    public UafClientOperation execute(ResultListener listener) {
        return this;
    }
}
