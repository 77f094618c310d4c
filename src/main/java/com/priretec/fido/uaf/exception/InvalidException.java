/*
 * Exception that holds a numeric code and a class label. getMessage resolves the code through
 * ErrorCode.getErrorMessage when the message is read, not when the exception is built. decodeText
 * is a standalone string transform that the exception does not use itself.
 */
package com.priretec.fido.uaf.exception;

import com.dalleria.onepass.client.fido.uaf.messages.GetUAFRequest;

public class InvalidException extends Exception {
    private static final long serialVersionUID = 6558448819068444747L;
    private final int errorCode;
    private final String className;

    public InvalidException(int errorCode, String className) {
        this.errorCode = errorCode;
        this.className = className;
    }

    @Override
    public String getMessage() {
        String errorMessage = ErrorCode.getErrorMessage(this.errorCode);
        return new StringBuilder().insert(0, this.className).append(GetUAFRequest.unscrambleText("")).append(errorMessage).toString();
    }

    /**
     * Walks from the last character backward and XORs characters with 0x70 and 0x5C in turn. For
     * length 3, indexes 2 and 0 use 0x70 and index 1 uses 0x5C. An empty input gives an empty
     * string, and a null input throws NullPointerException.
     */
    public static String decodeText(String encodedText) {
        int length = encodedText.length();
        char[] decoded = new char[length];

        for(int index = length - 1; index >= 0; --index) {
            decoded[index] = (char)(encodedText.charAt(index) ^ 0x70);
            --index;
            if (index < 0) {
                break;
            }

            decoded[index] = (char)(encodedText.charAt(index) ^ 0x5C);
        }

        return new String(decoded);
    }
}
