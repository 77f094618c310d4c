/*
 * Holds a UAF message together with the response code that completed the operation. The
 * constructor requires a non-empty message and a non-null code, logs each failure, and throws
 * UafProtocolException. Neither field is final, but no shown code reassigns them after
 * construction.
 */
package com.dalleria.onepass.client.fido.uaf.client.operations;

import android.text.TextUtils;

import com.dalleria.onepass.client.fido.uaf.client.UafClientOperation;
import com.dalleria.onepass.client.fido.uaf.exception.UafProtocolException;
import com.dalleria.onepass.client.fido.uaf.messages.GetUAFRequest;
import com.dalleria.onepass.client.fido.uaf.messages.SendUAFResponse;
import com.dalleria.onepass.common.logger.OnePassLog;

public class UafOperationCompletionStatus extends UafClientOperation {
    private String message;
    private Short responseCode;

    public UafOperationCompletionStatus(String message, Short responseCode) throws UafProtocolException {
        // The message is checked before the response code, so input that fails both checks reports
        // the message failure.
        if (TextUtils.isEmpty(message)) {
            OnePassLog.d(SendUAFResponse.unscrambleText(""));
            throw new UafProtocolException(GetUAFRequest.unscrambleText(""));
        }
        this.message = message;

        // The code is a boxed Short, so null can arrive from callers and must be rejected here;
        // any later unboxing of a null value would throw a NullPointerException.
        if (responseCode == null) {
            OnePassLog.d(SendUAFResponse.unscrambleText(""));
            throw new UafProtocolException(GetUAFRequest.unscrambleText(""));
        }

        this.responseCode = responseCode;
    }

    @Override
    public UafClientOperation execute(ResultListener listener) {
        return this;
    }
}
