package com.dalleria.onepass.common.logger;

public class OPLoggerProperty {
    public static final String CONST_AFTERAGREE = "1";  //첫 동의 이후 설정
    public static final String CONST_COLLECTLOG = "1";   //로그 수집
    public static final String CONST_NOTSEND = "0"; //전송안함 로그 수집
    public static final String CONST_SEND = "2";    //매 전송 로그 수집
    public static final String CONST_SENDSUCCESS = "000";   //전송 성공 코드
    public static final String KEY_SENDRESULT = "sendResult";
    public static final String LOGGER_NAME = "OnePassLogger";
    public static final String MODE_EMAIL = "2";    //이메일로 전송(내부적으로 미사용)
    public static final String MODE_SERVER = "1";   //서버로 전송
    public static final String PREF_SENDDISAGREE = "isDisagree"; //전송하기 여부 최종 선택 값 전달용
    public static final String PREF_SENDSUCCESS = "isSendSuccess";  //로그전송여부
    public static final String PROTOCOL_COLLECT = "deviceLogCollect";
    public static final String PROTOCOL_CONFIG = "deviceLogConf";
    public static final String PROTOCOL_DEVICEID = "deviceMac"; //단말관련구분 값
    public static final String PROTOCOL_LOGFILE = "logFile";
    public static final String PROTOCOL_MAXSIZE = "maxSize";    //최대 허용 사이즈
    public static final String PROTOCOL_PKGNAME = "packageName";
    public static final String PROTOCOL_RESULTCODE = "resultCode";
    public static final String PROTOCOL_SENDCONST = "sendConstraint";   //전송 조건 관련
    public static final String PROTOCOL_SENDINFO = "sendInfo";
    public static final String PROTOCOL_SENDMODE = "sendMode";
    public static final String PROTOCOL_SITEID = "siteId";
    public static final String PROTOCOL_SVCID = "";
    public static final String PROTOCOL_USERID = "userId";  //사용자 관련 구분 값
}
