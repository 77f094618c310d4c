/*
 * Holds shared key strings, values and numeric constants as public static finals. CommonFunctions
 * matches job names with its own literals, but deviceInfoReg, tokenSaveAlias and tokenSelectAlias
 * hold the same text, so the two must be kept in step by hand.
 */
package com.dalleria.onepass.common;

public class OpConstants {
	public final static String bizRegPush = "bizRegPush";
	public final static String bizReqCheck  = "bizReqCheck";
	public final static String bizReqCheckGetTc = "bizReqCheckGetTC";
	/**
	 * The value is "bizReqCheckGetPlain", without the Key ending the field name has, so match on
	 * the value, not the name.
	 */
	public final static String bizReqCheckGetPlainKey = "bizReqCheckGetPlain";
	public final static String deviceInfoReg = "deviceInfoReg";
	/**
	 * tranDataKey and tranDataAlias, and likewise tcImgUseKey and tcImgUseAlias, hold identical
	 * text; changing one without the other makes them diverge.
	 */
	public final static String tranDataKey = "tranData";
	public final static String tcImgUseKey = "tcImgUse";
	/**
	 * Key spellings mix camelCase and lower case, such as lockDt, lockstatusinfo and lockStatus;
	 * string comparison is case-sensitive, so each value must be copied exactly.
	 */
	public final static String lockDate = "lockDt";
	public final static String lockStatusInfo = "lockstatusinfo";
	public final static String lockStatus = "lockStatus";
	public final static String localFailCount = "localFailCnt";
	public final static String localFailAllowCount = "localFailAllowCnt";
	public final static String bizReqTypeAlias = "bizReqType";
	public final static String appendResult = "APPENDRESULT";
	/**
	 * resultCodeAlias and resultCodeKey, resultMsgAlias and resultMsgKey, and bizReqTypeAlias and
	 * bizReqTypeKey are each one value under two names.
	 */
	public final static String resultCodeAlias = "resultCode";
	public final static String resultMsgAlias = "resultMsg";
	public final static String tranDataAlias = "tranData";
	public final static String tcImgUseAlias = "tcImgUse";

	public final static String jsonWebTokenKey = "JsonWebToken";
	/**
	 * Renaming a value here does not change the switch in CommonFunctions.buildJobObject, which
	 * uses its own literals for these job names.
	 */
	public final static String tokenSaveAlias = "tokenSave";
	public final static String tokenSelectAlias = "tokenSelect";
	public final static String facetIdsAlias = "facetIds";

	public final static String resultCodeKey = "resultCode";
	public final static String resultMsgKey = "resultMsg";
	public final static String tokenSaveKey  = "tokenSave";
	public final static String tokenSelectKey  = "tokenSelect";
	public final static String resultDataKey = "resultData";
	public final static String tokenStatusKey = "tokenStatus";
	public final static String authValue  = "Auth";
	public final static String regValue  = "Reg";
	public final static String deregValue  = "Dereg";
	public final static String reportLocalAuthFail = "reportLocalAuthFail";
	public final static String facetIdsKey = "facetIds";
	public final static String wildcard  = "*";
	public final static String sessionKey  = "sessionKey";
	public final static String responseKey = "response_key";
	public final static String jobType  = "JOBTYPE";
	public final static String messageValue  = "MESSAGE";

	/**
	 * zeroCode is a three-character string, so it equals "000" only, not "0" or the int valueZero.
	 */
	public final static String zeroCode = "000";
	/**
	 * Type does not follow a single naming rule: valueOne to valueFour, valueSeven and valueEleven
	 * are strings without a Str ending, while valueSevenInt is the int form of seven, so check the
	 * declared type before use.
	 */
	public final static int  valueMinusTwo = -2;
	public final static int  valueMinusOne = -1;
	public final static int  valueZero = 0;
	public final static int  valueFive = 5;
	public final static int  valueSix = 6;
	public final static int  valueSevenInt = 7;
	public final static int  valueEight = 8;
	public final static int  valueNine= 9;
	public final static int  valueTen = 10;
	/**
	 * String forms run from "1" to "11" and int forms from -2 to 10 with no ints for 1 to 4;
	 * converting between the two sets needs parsing or formatting.
	 */
	public final static String  valueOne = "1";
	public final static String  valueTwo = "2";
	public final static String  valueThree = "3";
	public final static String  valueFour = "4";
	public final static String  valueFiveStr = "5";
	public final static String  valueSixStr = "6";
	public final static String  valueSeven = "7";
	public final static String  valueEightStr = "8";
	public final static String  valueNineStr = "9";
	public final static String  valueTenStr = "10";
	public final static String  valueEleven = "11";

	public final static String trResultConfirm = "trResultConfirm";
	public final static String progLayoutResId = "proglayoutresid";
	public final static String transactionContent = "transactionContent";

	public final static String additionalInfo = "additionalinfo";
	public final static String additionalResponse = "additionalresponse";
	public final static String verifyType = "verifytype";
	public final static String plainDataCharset = "plaindatacharset";
	public final static String isSupportedDevice = "issupporteddevice";
	public final static String allowedAaidCount = "allowedaaidcount";
	public final static String aaidList = "aaidlist";
	public final static String supportedAaids = "supportedaaids";

	public final static String plainData = "plainData";
	public final static String plainDataList = "plainDataList";
	public final static String comparePlainData = "comparePlainData";
	public final static String plainDataVisible = "plaindatavisible";
	public final static String checkAsmStatusKey = "checkasmstatuskey";
	public final static String deleteToken = "deletetoken";
	public final static String secureToken = "securetoken";

	public final static String simpleAuth = "simpleAuth";
	public final static String appendMessage = "APPENDMESSAGE";
	public final static String typeLoading = "type_loading";

	/**
	 * siteIdKey and siteIdParam, and loginIdKey and loginIdName, each hold one shared value.
	 */
	public final static String siteIdKey = "siteId";
	public final static String loginIdKey = "loginId";
	public final static String loginIdName = "loginId";
	public final static String siteIdParam = "siteId";


	/**
	 * resultValue, appendResult, appendMessage, jobType and messageValue are upper case, unlike
	 * most keys here.
	 */
	public final static String resultValue = "RESULT";
	public final static String topsUrl = "topsUrl"; //topsUrl key

	public final static String bizReqTypeCode = "bizReqType_code";
	public final static String bizReqTypeKey = "bizReqType";

	/**
	 * emptyValue1 to emptyValue8 are eight separate constants holding the same literal.
	 */
	public final static String emptyValue1 = "";
	public final static String emptyValue2 = "";
	public final static String emptyValue3 = "";
	public final static String emptyValue4 = "";
	public final static String emptyValue5 = "";
	public final static String emptyValue6 = "";
	public final static String emptyValue7 = "";
	public final static String emptyValue8 = "";
}
