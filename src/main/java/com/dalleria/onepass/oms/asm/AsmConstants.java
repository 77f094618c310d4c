/*
 * Holds shared constants for the ASM layer: a timeout, MIME content types, an Android intent
 * action, integer status values, and the string keys used to read and write result fields. Twelve
 * EMPTY_VALUE constants are grouped into three public arrays. ASMAccessDlgHelper.isPreDlgHelper
 * scans PRE_DIALOG_IDS to classify dialog helper names. CURRENT_MODE and the three arrays are
 * static and not final, so any code in the process can reassign them, and every reader then sees
 * the change.
 */
package com.dalleria.onepass.oms.asm;

public class AsmConstants {

    /**
     * 20 * 1000 = 20000 milliseconds, that is, 20 seconds.
     */
    public static final int TIMEOUT_MS = 20 * 1000;

    public static final String EMPTY_VALUE_A = "";
    public static final String EMPTY_VALUE_B = "";
    public static final String EMPTY_VALUE_C = "";
    public static final String EMPTY_VALUE_D = "";
    public static final String EMPTY_VALUE_E = "";
    public static final String EMPTY_VALUE_F = "";
    public static final String EMPTY_VALUE_G = "";
    public static final String EMPTY_VALUE_H = "";
    public static final String EMPTY_VALUE_I = "";
    public static final String EMPTY_VALUE_J = "";
    public static final String EMPTY_VALUE_K = "";
    public static final String EMPTY_VALUE_L = "";

    /**
     * MIME type strings; the first names the FIDO UAF ASM JSON message format.
     */
    public static final String CONTENT_TYPE_JSON = "application/fido.uaf_asm+json";
    public static final String CONTENT_TYPE_PNG = "image/png";
    public static final String CONTENT_TYPE_TEXT = "text/plain";

    /**
     * Android intent action string used to start a FIDO operation.
     */
    public static final String FIDO_OPERATION_INTENT = "org.fidoalliance.intent.FIDO_OPERATION";

    /**
     * Each _ALT constant holds the same number as its plain counterpart, so a status compared
     * against either name matches the same value.
     */
    public static final int STATUS_MINUS_5 = -5;
    public static final int STATUS_MINUS_3 = -3;
    public static final int STATUS_MINUS_2 = -2;
    public static final int STATUS_MINUS_1 = -1;
    public static final int STATUS_0 = 0;
    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;
    public static final int STATUS_3 = 3;
    public static final int STATUS_4 = 4;
    public static final int STATUS_5 = 5;
    public static final int STATUS_6 = 6;
    public static final int STATUS_7 = 7;
    public static final int STATUS_1_ALT = 1;
    public static final int STATUS_3_ALT = 3;
    public static final int STATUS_4_ALT = 4;
    public static final int STATUS_5_ALT = 5;
    public static final int STATUS_6_ALT = 6;

    /**
     * Lower-case keys naming result outcomes and extra result fields.
     */
    public static final String JOB_KEY = "job";
    public static final String LICENSE_FAIL = "licensefail";
    public static final String NETWORK_ERROR = "networkerror";
    public static final String VERIFY_FAIL = "verifyfail";
    public static final String INTERNAL_ERROR = "internalerror";
    public static final String CUSTOM_KEY_FAIL = "customkeyfail";
    public static final String SAMSUNG_FAIL = "samsungfail";
    public static final String WRAP_FAIL = "wrapfail";
    public static final String USER_CANCEL = "usercancel";
    public static final String LOCK_STATUS_INFO_KEY = "lockstatusinfo";
    public static final String ADDITIONAL_INFO_KEY = "additionalinfo";
    public static final String SAMSUNG_FAIL_CODE_KEY = "samsungfailcode";
    public static final String USER_CONFIRM = "userconfirm";
    public static final String INTERNAL_ERROR_CODE_KEY = "internalerrorcode";

    /**
     * Field names are compared by exact string. LOCK_STATUS_KEY ("lockstatus") and
     * LOCK_STATUS_KEY_ALT ("lockStatus") differ only in case, so they address different entries in
     * a case-sensitive map or JSON object.
     */
    public static final String RESULT_CODE_KEY = "resultCode";
    public static final String RESULT_MSG_KEY = "resultMsg";
    public static final String RESULT_DATA_KEY = "resultData";
    public static final String LOCK_STATUS_KEY = "lockstatus";
    public static final String FINAL_RESULT_KEY = "final_result";
    public static final String AAID_KEY = "aaid";
    public static final String WRAP_KEY_KEY = "wrap_key";
    public static final String KEY_ID_KEY = "key_id";
    public static final String SITE_ID_KEY = "site_id";
    public static final String TRANSACTION_ID_KEY = "transaction_id";
    public static final String USERNAME_INDEX_KEY = "usernameindex";
    public static final String LIMIT_TARGET_KEY = "limitTarget";
    public static final String LOCK_DATE_KEY = "lockDt";
    public static final String LOCAL_FAIL_TYPE_KEY = "localFailType";
    public static final String LOCAL_FAIL_ALLOW_COUNT_KEY = "localFailAllowCnt";
    public static final String LOCAL_FAIL_COUNT_KEY = "localFailCnt";
    public static final String LOCAL_FAIL_LOCK_TIME_KEY = "localFailLockTime";
    public static final String MESSAGE_KEY = "message";
    public static final String SERVICE_URL_KEY = "serviceURL";
    public static final String DEVICE_ID_KEY = "device_id";
    public static final String PACKAGE_NAME_KEY = "packageNm";
    /**
     * RESULT_MSG_KEY_ALT and RESULT_CODE_KEY_ALT hold the same text as RESULT_MSG_KEY and
     * RESULT_CODE_KEY, so either name reads the same entry.
     */
    public static final String RESULT_MSG_KEY_ALT = "resultMsg";
    public static final String LOCK_STATUS_KEY_ALT = "lockStatus";
    public static final String RESULT_CODE_KEY_ALT = "resultCode";
    public static final String REPORT_LOCAL_AUTH_FAIL = "reportLocalAuthFail";
    public static final String UV_TOKEN_KEY = "uvtoken";

    /**
     * Mutable static shared across the whole process; it starts at 1 and has no synchronization.
     */
    public static int CURRENT_MODE = 1;

    /**
     * The array contents can be replaced element by element even though the elements start as
     * constants.
     */
    public static String [] DEFAULT_VALUES =
            new String[]{
            EMPTY_VALUE_A,
                    EMPTY_VALUE_K,
                    EMPTY_VALUE_G,
                    EMPTY_VALUE_H
            };

    /**
     * Read by ASMAccessDlgHelper.isPreDlgHelper; adding or removing an entry here changes which
     * helper names that method reports.
     */
    public static String [] PRE_DIALOG_IDS =
            {
                    EMPTY_VALUE_B,
                    EMPTY_VALUE_C,
                    EMPTY_VALUE_D,
                    EMPTY_VALUE_E,
                    EMPTY_VALUE_F,
                    EMPTY_VALUE_I,
                    EMPTY_VALUE_J
            };

    public static String [] SPARE_VALUES =
            {
                    EMPTY_VALUE_L
            }
            ;
}
