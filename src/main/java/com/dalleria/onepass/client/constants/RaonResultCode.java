package com.dalleria.onepass.client.constants;

import android.content.Context;

/**
 * Messages of the result codes the client operations report: the client's own codes (OnePassError and
 * the 60xx codes of OPRegister, OPAuthentication, OPDeregister) and the UAF status codes the FIDO client
 * sends back (0 - 255).
 */
public class RaonResultCode {

    // UAF status codes of the FIDO client
    private static final int UAF_NO_ERROR = 0;
    private static final int UAF_USER_CANCELLED = 3;

    // 60xx codes of the client operations
    private static final int UAF_MESSAGE_PARSING_ERROR = 6020;
    private static final int FACET_ID_ERROR = 6024;
    private static final int NO_SECURE_TOKEN = 6035;
    private static final int NO_ASM_RESULT = 6046;

    private RaonResultCode() {
    }

    /**
     * @param code result code
     * @param context context
     * @return the message of the code; a code without its own message gets a message naming the code
     */
    public static String getErrorMessage(int code, Context context) {
        // The code goes through getTypedCode first, so UAF 0 and 3 get the messages of 1200 and
        // 6000. The switch below uses the raw code and is only reached when no OnePassError has
        // the typed code.
        OnePassError error = OnePassError.fromCode(getTypedCode(code));
        if (error != null) {
            return error.getMessage(context);
        }
        switch (code) {
            case UAF_MESSAGE_PARSING_ERROR:
                return "The UAF message could not be parsed";
            case FACET_ID_ERROR:
                return "The facet ID could not be computed";
            case NO_SECURE_TOKEN:
                return "The server sent no secure token";
            case NO_ASM_RESULT:
                return "The authenticator returned no result";
            default:
                // Any other code gets a generic message, e.g. 42 gives "Error (42)".
                return "Error (" + code + ")";
        }
    }

    /**
     * UAF status codes that have a client code of the same meaning are turned into it
     * (no error -> 1200, user cancelled -> 6000); other codes are returned as they are.
     */
    public static int getTypedCode(int code) {
        // Only 0 and 3 are mapped. Codes such as 1200 or 6003 pass through unchanged, so calling
        // this on a code that is already a client code does no harm.
        switch (code) {
            case UAF_NO_ERROR:
                return OnePassError.NO_ERROR.getCode();
            case UAF_USER_CANCELLED:
                return OnePassError.OPERATION_CANCELED.getCode();
            default:
                return code;
        }
    }
}
