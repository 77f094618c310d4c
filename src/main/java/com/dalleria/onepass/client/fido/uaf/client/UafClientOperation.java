package com.dalleria.onepass.client.fido.uaf.client;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.priretec.fido.uaf.exception.InvalidException;
import com.dalleria.onepass.client.fido.uaf.client.operations.CheckPolicy;
import com.dalleria.onepass.client.fido.uaf.client.operations.Discover;
import com.dalleria.onepass.client.fido.uaf.client.operations.UafOperation;
import com.dalleria.onepass.client.fido.uaf.client.operations.UafOperationCompletionStatus;
import com.dalleria.onepass.client.fido.uaf.constants.UAFIntentType;
import com.dalleria.onepass.client.fido.uaf.constants.UafIntentExtra;
import com.dalleria.onepass.client.fido.uaf.exception.UafProtocolException;
import com.dalleria.onepass.client.fido.uaf.messages.SendUAFResponse;
import com.dalleria.onepass.common.logger.OnePassLog;

public abstract class UafClientOperation {

    /**
     * The result listener when client is completed
     */
    public interface ResultListener {
        /**
         * This method is called when client operation is finished or error
         *
         * @param resultCode   The resulting ResultCode that this client operation finished
         * @param uafResponse  The response message from Authenticator
         * @param errorMessage The error message pointing out failure detail
         */
        void onComplete(short resultCode, String uafResponse, String errorMessage);
    }

    /**
     * @param intent The Intent received from onePASS
     * @return The UAFClientOperation instance related intent
     */
    public static UafClientOperation getInstance(Intent intent) throws UafProtocolException {

        Bundle extras = intent.getExtras();
        if (extras == null) {
            OnePassLog.d(SendUAFResponse.unscrambleText(""));
            throw new UafProtocolException(InvalidException.decodeText(""));
        }

        String intentType = extras.getString(UafIntentExtra.UAFIntentType.name());
        if (TextUtils.isEmpty(intentType)) {
            OnePassLog.d(SendUAFResponse.unscrambleText(""));
            throw new UafProtocolException(InvalidException.decodeText(""));
        }

        String message = extras.getString(UafIntentExtra.message.name());
        String origin = extras.getString(UafIntentExtra.origin.name());
        String channelBindings = extras.getString(UafIntentExtra.channelBindings.name());
        Short responseCode = extras.getShort(UafIntentExtra.responseCode.name());

        if (intentType.equals(UAFIntentType.DISCOVER.name())) {

            return new Discover();

        } else if (intentType.equals(UAFIntentType.CHECK_POLICY.name())) {

            return new CheckPolicy(message, origin);

        } else if (intentType.equals(UAFIntentType.UAF_OPERATION.name())) {

            return new UafOperation(message, origin, channelBindings);

        } else if (intentType.equals(UAFIntentType.UAF_OPERATION_COMPLETION_STATUS.name())) {

            return new UafOperationCompletionStatus(message, responseCode);

        }
        StringBuilder resultDescription = new StringBuilder();
        resultDescription.append(SendUAFResponse.unscrambleText(""));
        resultDescription.append(intentType);
        resultDescription.append(InvalidException.decodeText(""));
        throw new UafProtocolException(resultDescription.toString());
    }

    /**
     * This method does the role executing the secific client operation after receive the intent from onePASS
     */
    public abstract UafClientOperation execute(ResultListener callback);
}
