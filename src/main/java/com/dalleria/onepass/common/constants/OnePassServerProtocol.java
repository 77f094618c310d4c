package com.dalleria.onepass.common.constants;

public interface OnePassServerProtocol {
    // HTTP request Content-Type For Communications with onepass server.
    String REQUEST_CONTENT_TYPE = "application/json;charset=UTF-8";

    // The default byte length of the challenge.
    int CHALLENGE_DEFAULT_BYTE_LENGTH = 32;

    // Error code for communication success. ("000")
    String PARAMETER_RESULT_CODE_VALUE_SUCCESS = "000";

    // Request parameter name for fido transaction type.
    String PARAMETER_NAME_FIDO_TRANSACTION_TYPE = "transType";

    // Request parameter name for fido transaction list.
    String PARAMETER_NAME_FIDO_TRANSACTION_LIST = "transactionList";

    // Request parameter name for specifying fido client type
    String PARAMETER_NAME_FIDO_CLIENT_TYPE = "fidoClientType";

    // Request parameter name for specifying fido request signature time
    String PARAMETER_NAME_FIDO_SIGNATURE_REQUEST_TIME = "signReqDt";

    // Request parameter name for fido transaction.
    String PARAMETER_NAME_FIDO_TRANSACTION = "transaction";

    // Request parameter name for job.
    String PARAMETER_NAME_JOB = "job";

    // Request parameter name for append jobs.
    String PARAMETER_NAME_APPEND_JOB_LIST = "appendJobLists";

    // Request parameter name for order
    String PARAMETER_NAME_ORDER = "order";

    // Indicates the version of secure channel.
    String SECURE_CHANNEL_VERSION_PARAMETER_VALUE_V1 = "1";

    // FIDO request parameter value for the custom challenge version.
    String CUSTOM_CHALLENGE_VERSION_PARAMETER_VALUE_USE_INTEGRITY_VERIFICATION = "1";

    // FIDO request parameter value for the OS kind.
    String OS_KIND_PARAMETER_VALUE_ANDROID = "1";

    // Error code for communication success recognized by onepass client sdk.
    int PARAMETER_STATUS_CODE_VALUE_SUCCESS = 1200;

    // Request parameter value for bizRequestTtype.
    String BIZ_REQUEST_TYPE_PARAMETER_VALUE_APPLICATION = "app";

    // Indicates the isSpass status. - Application original certification mode.
    String IS_SPASS_PARAMETER_VALUE_NO = "";

    // Command for requesting application registration(health check, storage type) to server.
    // - tokenSelect command param.
    String COMMAND_PARAMETER_VALUE_TOKEN_SELECT = "tokenSelect";

    // Command for requesting application registration to server.
    // - tokenSave command param.
    String COMMAND_PARAMETER_VALUE_TOKEN_SAVE = "tokenSave";

    // Command for requesting delete tokens to server.
    String COMMAND_PARAMETER_VALUE_DELETE_TOKENS = "deleteTokens";

    // Command for requesting device registration information to server.
    String COMMAND_PARAMETER_VALUE_DEVICE_REGISTRATION_INFORMATION = "deviceInfoReg";

    // Command for requesting verification of fido client status to server.
    String COMMAND_PARAMETER_VALUE_CHECK_TOKEN_STATUS = "checkTokenStatus";

    // Command for requesting a business request check to server. - bizReqCheck command param.
    String COMMAND_PARAMETER_VALUE_BIZ_REQUEST_CHECK = "bizReqCheck";

    // Command for registration service key manager. (SERVICE REGISTRATION)
    // - requestServiceRegist command param.
    String COMMAND_PARAMETER_VALUE_SERVICE_REGISTRATION = "requestServiceRegist";

    // Command for request service authentication to server.
    // - requestServiceAuth command param.
    String COMMAND_PARAMETER_VALUE_SERVICE_AUTHENTICATION = "requestServiceAuth";

    // Command for request service deregistration to server.
    // - requestServiceRelease command param.
    String COMMAND_PARAMETER_VALUE_SERVICE_DEREGISTRATION = "requestServiceRelease";

    // Command for Save lock status when local authentication fails.
    String COMMAND_PARAMETER_VALUE_LOCAL_AUTHENTICATION_FAILURE = "reportLocalAuthFail";

    // JobLists : Registration.
    String JOB_PARAMETER_VALUE_REGISTRATION = "Reg";

    // Command for request service device initialization to server.
    // - requestServiceInitDevice command param.
    String COMMAND_PARAMETER_VALUE_SERVICE_INIT_DEVICE = "requestServiceInitDevice";

    // Command for request token selection. - requestTokenSelect command param.
    String COMMAND_PARAMETER_VALUE_REQUEST_SELECT_TOKEN = "requestTokenSelect";

    // Command for request token update. - requestTokenUpdate command param.
    String COMMAND_PARAMETER_VALUE_REQUEST_UPDATE_TOKEN = "requestTokenUpdate";

    // Command for request deleting result response. - delResultResp command param.
    String COMMAND_PARAMETER_VALUE_DELETE_RESULT_RESPONSE = "delResultResp";
}
