/*
 * Exception for HTTP failures in the client, built on OnePassException; two constructors fix the
 * error code to OnePassError.HTTP_ERROR, and one lets the caller choose the code.
 */
package com.dalleria.onepass.client.http;

import com.dalleria.onepass.client.constants.OnePassError;
import com.dalleria.onepass.client.exception.OnePassException;
import com.dalleria.onepass.common.CommonFunctions;

public class OnePassHttpException extends OnePassException {

    /**
     * Used by the request handler for any status other than 200; the status number goes into the
     * message.
     */
    public OnePassHttpException(int internalHttpCode) {
        super(OnePassError.HTTP_ERROR.getCode(), OnePassHttpResponse.decryptString("") + internalHttpCode + CommonFunctions.xorDecode(""));
    }

    public OnePassHttpException(int errorCode, String messages) {
        super(errorCode, messages);
    }

    public OnePassHttpException(String messages) {
        super(OnePassError.HTTP_ERROR.getCode(), messages);
    }
}
