/*
 * Defines a checked exception and a table of short error codes that messageOf turns into text.
 * Codes 0 through 7 and ERR_CODE_UNKNOWN each select a helper call, alternating between
 * CommonFunctions.xorDecode and GetRegistrationOut.decodeXorString. Any other code is returned as
 * its decimal text. The constructor passes its argument to Exception as the detail message, and
 * getMessage reads it back from there.
 */
package com.dalleria.onepass.error;

import com.dalleria.onepass.client.fido.uaf.asm.api.GetRegistrationOut;
import com.dalleria.onepass.common.CommonFunctions;

public class OnePassException2 extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Package-private and final; the single constructor always sets it to the same constant, so it
     * does not carry the constructor argument.
     */
    final String extra;

    public OnePassException2(String sb) {
        super(sb);
        extra = "";
    }

    /**
     * ERR_CODE_UNKNOWN is 0xff, which is 255 as a short, so a code of -1 is not matched by it and
     * falls to the default branch of messageOf.
     */
    public static final short
            ERR_CODE_0 = 0,
            ERR_CODE_1 = 1,
            ERR_CODE_2 = 2,
            ERR_CODE_3 = 3,
            ERR_CODE_4 = 4,
            ERR_CODE_5 = 5,
            ERR_CODE_6 = 6,
            ERR_CODE_7 = 7,
            ERR_CODE_UNKNOWN = 0xff
            ;

    /**
     * Static lookup that needs no exception instance. Example: messageOf((short) 9) takes the
     * default branch and returns "9", and messageOf((short) -1) returns "-1".
     */
    public static String messageOf(short errCode) {
        // This local shadows the instance field of the same name, so messageOf never reads or
        // changes the field.
        String extra;

        switch(errCode) {
            case ERR_CODE_0: {
                extra = CommonFunctions.xorDecode("");
                break;
            }
            case ERR_CODE_1: {
                extra =
                        GetRegistrationOut.decodeXorString("");
                break;
            }
            case ERR_CODE_2: {
                extra =
                        CommonFunctions.xorDecode("");
                break;
            }
            case ERR_CODE_3: {
                extra =
                        GetRegistrationOut.decodeXorString("");
                break;
            }
            case ERR_CODE_4: {
                extra =
                        CommonFunctions.xorDecode("");
                break;
            }
            case ERR_CODE_5: {
                extra =
                        GetRegistrationOut.decodeXorString("");
                break;
            }
            case ERR_CODE_6: {
                extra =
                        CommonFunctions.xorDecode("");
                break;
            }
            case ERR_CODE_7: {
                extra =
                        GetRegistrationOut.decodeXorString("");
                break;
            }
            case ERR_CODE_UNKNOWN: {
                extra =
                        CommonFunctions.xorDecode("");
                break;
            }
            default: extra = String.valueOf(errCode); break;
        }

        return extra;
    }

    /**
     * Joining the detail message onto a string literal turns a null detail message into the text
     * "null", so callers of getMessage never receive null.
     */
    @Override
    public String getMessage() {
        return "" + super.getMessage();
    }
}
