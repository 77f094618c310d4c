/*
 * Constants for launching the OnePass activity and reading its outcome: the intent extra name for
 * the result receiver, the request code, the result codes, and the key names for request and
 * result data.
 */
package com.dalleria.onepass.common.constants;

import android.app.Activity;

public interface OnePassClientProtocol {
    String INTENT_EXTRA_NAME_RESULT_RECEIVER = "onepass_client_intent_extra_name_result_receiver";

    int ONEPASS_ACTIVITY_REQUEST_CODE = 0xa2;

    /**
     * Equals Activity.RESULT_OK (-1), so a standard OK result from the activity is treated as
     * success.
     */
    int ONEPASS_ACTIVITY_RESULT_OK = Activity.RESULT_OK;

    /**
     * 255 is a different value from Activity.RESULT_CANCELED (0).
     */
    int ONEPASS_ACTIVITY_RESULT_CANCEL = 255;

    String DATA_KEY_RESULT_CODE = "resultCode";

    String DATA_KEY_RESULT_MESSAGE = "resultMsg";

    String DATA_KEY_REQUEST_TYPE = "bizReqType";

    String DATA_KEY_REQUEST_TYPE_CODE = "bizReqType_code";

    String DATA_KEY_REQUEST_URL = "serverUrl";

    String DATA_KEY_SESSION_KEY = "sessionKey";

    String DATA_KEY_USER_VERIFICATION = "userVerification";

    String DATA_KEY_LIMIT_TARGET = "limitTarget";

    String DATA_KEY_JSON_WEB_TOKEN = "JsonWebToken";

    String DATA_KEY_LOCAL_FAIL_TYPE = "localFailType";

    String DATA_KEY_LOCAL_FAIL_COUNT = "localFailCnt";

    String DATA_KEY_LOCAL_FAIL_ALLOW_COUNT = "localFailAllowCnt";

    String DATA_KEY_LOCAL_FAIL_LOCK_TIME = "localFailLockTime";

    String DATA_KEY_REQUEST_SITE_ID = "siteId";

    String DATA_KEY_LOCK_DATE = "lockDt";

    String DATA_KEY_LOCK_STATUS = "lockStatus";

    /**
     * Same value as OnePassServerProtocol.PARAMETER_STATUS_CODE_VALUE_SUCCESS (1200).
     */
    int DATA_VALUE_RESULT_CODE_SUCCESS = 1200;
}
