/*
 * Holds the message, origin and channel bindings for a UAF client operation. Construction either
 * fails or yields an object with a non-empty message and non-empty channel bindings. Each failed
 * check is logged through OnePassLog before the UafProtocolException is thrown.
 */
package com.dalleria.onepass.client.fido.uaf.client.operations;

import android.text.TextUtils;

import com.dalleria.onepass.client.fido.uaf.client.UafClientOperation;
import com.dalleria.onepass.client.fido.uaf.exception.UafProtocolException;
import com.dalleria.onepass.client.fido.uaf.messages.SendUAFResponse;
import com.dalleria.onepass.common.logger.OnePassLog;
import com.dalleria.onepass.oms.asm.context.LockStatusContext;

public class UafOperation extends UafClientOperation {
    private final String message;
    private final String origin;
    private final String channelBindings;

    public UafOperation(String message, String origin, String channelBindings) throws UafProtocolException {
        // The message is checked first, so a call with both message and channel bindings empty
        // reports the message failure.
        if (TextUtils.isEmpty(message)) {
            OnePassLog.d(LockStatusContext.unscrambleText(""));
            throw new UafProtocolException(SendUAFResponse.unscrambleText(""));
        }
        this.message = message;
        // The origin is not validated and may be null or empty.
        this.origin = origin;

        // This check runs after the message and origin fields are assigned, but a throw here still
        // discards the whole object, so no half-built instance escapes.
        if (TextUtils.isEmpty(channelBindings)) {
            OnePassLog.d(LockStatusContext.unscrambleText(""));
            throw new UafProtocolException(SendUAFResponse.unscrambleText(""));
        }
        this.channelBindings = channelBindings;
    }

    @Override
    public UafClientOperation execute(ResultListener listener) {
        return this;
    }
}
