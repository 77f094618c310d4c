package com.dalleria.onepass.client.constants;

import android.content.Context;

/**
 * Errors the client reports with its own codes, next to the codes the server and the FIDO client send.
 */
public enum OnePassError {
    // 성공 (the success code of OnePassClientProtocol)
    NO_ERROR(1200, "No error"),
    // 사용자 취소 (the code OPRegister, OPAuthentication and OPDeregister report on a cancelled FIDO client)
    OPERATION_CANCELED(6000, "The operation was cancelled"),
    // 응답결과 파싱 오류
    DATA_PARSING_ERROR(6003, "The server response could not be parsed"),
    // 응답결과 오류
    UNKNOWN_CLIENT_ERROR(6004, "The server response could not be handled"),
    // 응답결과 오류 (응답값이 없음)
    NO_SERVER_RESPONSE_DATA(6005, "The server sent no response data"),
    // 잘못된 인자 (OnePassManager's argument checks)
    ILLEGAL_ARGUMENT_ERROR(6028, "Illegal argument"),
    // 이미 처리 중인 요청이 있음 (OPBackgroundActivity.onNewIntent)
    ALREADY_PROCESSING(6073, "Another request is being processed"),
    // HTTP 통신 오류 (the request could not be sent or answered)
    HTTP_ERROR(1000, "HTTP communication error"),
    // 알 수 없는 오류
    UNDEFINED_ERROR(255, "Undefined error");

    /**
     * Codes must stay distinct across constants. fromCode returns the first match, so a duplicate
     * code would hide the later constant.
     */
    private final int code;
    private final String message;

    OnePassError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    /**
     * The context is not read, so every constant returns the same fixed text.
     */
    public String getMessage(Context context) {
        return message;
    }

    /**
     * @return the error with the given code, or null when no error has it
     */
    static OnePassError fromCode(int code) {
        for (OnePassError error : values()) {
            if (error.code == code) {
                return error;
            }
        }
        // An unknown code gives null, not an exception. RaonResultCode.getErrorMessage relies on
        // this to fall back to its own messages.
        return null;
    }
}
