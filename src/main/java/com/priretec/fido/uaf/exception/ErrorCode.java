/*
 * Holds two families of error codes and maps one of them to message text. The negative int codes
 * from -1 to -14 are what getErrorMessage switches on, and InvalidException reports them. The
 * short codes cover client status values and custom ASM statuses. The request classes also pass
 * int codes such as INVALID_FACETID to UAFException. Values repeat across the families, so a code
 * only has meaning together with the family it was raised from.
 */
package com.priretec.fido.uaf.exception;

import com.priretec.fido.client.process.UAFProcessor;
import com.dalleria.onepass.client.fido.uaf.messages.Version;

public class ErrorCode {
	private static final int START_VALUE = -1;
	private static final int INTERVAL_VALUE = 1;

	/**
	 * Codes in this group are negative and run consecutively in steps of one, from -1 down to -14.
	 */
	public static final int INVALID_OPERATION = -1;
	public static final int NO_SUCH_VERSION = -2;
	
	public static final int ERROR_MANDANTORY = -3;
	public static final int NO_SUCH_ALGORITHM = -4;
	public static final int NO_MANDATORY_FIELD = -5;
	public static final int NOT_IMPLEMENTED = -6;
	
	public static final int VERIFICATION_FAILED = -7;
	public static final int EMPTY_VALUE = -8;
	public static final int NULL_VALUE = -9;
	public static final int MISSING_VALUE = -10;
	
	public static final int BUFFER_SIZE_OUT = -11;
	public static final int INVALID_VALUE = -12;
	public static final int INVALID_JSON = -13;
	public static final int INVALID_FACETID = -14;
	

	/**
	 * Short status codes are positive and start at 0 for success. No constant here is defined as 8
	 * or 12, and 11 is declared further down as FAIL_REDIRECT.
	 */
	public static final short NO_ERROR=0;
	public static final short WAIT_USER_ACTION=1;
	public static final short INSECURE_TRANSPORT=2;
	
	public static final short USER_CANCELLED=3;
	public static final short UNSUPPORTED_VERSION=4;
	public static final short NO_SUITABLE_AUTHENTICATOR=5;
	public static final short PROTOCOL_ERROR=6;
	public static final short UNTRUSTED_FACET_ID=7;
	
	public static final short FAIL_CONNECTION=9;
	
	public static final short ERROR_CONTENT_TYPE=10;
	
	public static final short NULL_RECVDATA = 13;
	public static final short UNSUPPORTED_ENCODING=14;
	
	public static final short IOEXCEPTION=15;
	public static final short NULL_ASMMSG=16;
	public static final short NULL_FCP=17;
	public static final short NULL_SETTINGMSG = 18;
	
	public static final short NULL_USERNAME_FC=19;
	public static final short INVALID_UAFTYPE=20;
	public static final short INVALID_REQUESTCODE=21;
    
    public static final short FAIL_REDIRECT=11;
    
    // Custom ASM status codes
    public static final short UAF_ASM_STATUS_ERROR_PRIKEY                       = 239;  // 0xef
    public static final short UAF_ASM_STATUS_CUSTOM_WRAPKEY                     = 240;  // 0xf0
    public static final short UAF_ASM_STATUS_CUSTOM_TRYOVERED                   = 241;  // 0xf1
    public static final short UAF_ASM_STATUS_ERROR_DATABASE                     = 243;  // 0xf3
    public static final short UAF_ASM_STATUS_FAIL_TO_GENERATE_KEY_PAIR          = 244;  // 0xf4
    
    /**
     * Equal to INSECURE_TRANSPORT (2), so only the family it came from tells which meaning
     * applies.
     */
    public static final short UAF_ASM_STATUS_ACCESS_DENIED = 2;

	/**
	 * 0xFF is 255, which is above every other short code in this class.
	 */
	public static final short UNKNOWN=0xFF;

    /**
     * Each negative code has its own case, which gets its text from one of two helper decoders in
     * turn. Any other value falls to the default, including the positive short codes and 1400.
     */
    public static String getErrorMessage(int errCode) {
        switch(errCode) {
            case ErrorCode.INVALID_OPERATION:
                return Version.unscrambleText("");
            case ErrorCode.NO_SUCH_VERSION:
                return UAFProcessor.decodeText("");
            case ErrorCode.ERROR_MANDANTORY:
                return Version.unscrambleText("");
            case ErrorCode.NO_SUCH_ALGORITHM:
                return UAFProcessor.decodeText("");
            case ErrorCode.NO_MANDATORY_FIELD:
                return Version.unscrambleText("");
            case ErrorCode.NOT_IMPLEMENTED:
                return UAFProcessor.decodeText("");
            case ErrorCode.VERIFICATION_FAILED:
                return Version.unscrambleText("");
            case ErrorCode.EMPTY_VALUE:
                return UAFProcessor.decodeText("");
            case ErrorCode.NULL_VALUE:
                return Version.unscrambleText("");
            case ErrorCode.MISSING_VALUE:
                return UAFProcessor.decodeText("");
            case ErrorCode.BUFFER_SIZE_OUT:
                return Version.unscrambleText("");
            case ErrorCode.INVALID_VALUE:
                return UAFProcessor.decodeText("");
            case ErrorCode.INVALID_JSON:
                return Version.unscrambleText("");
            case ErrorCode.INVALID_FACETID:
                return UAFProcessor.decodeText("");
            default:
                return Version.unscrambleText("");
        }
    }
}
