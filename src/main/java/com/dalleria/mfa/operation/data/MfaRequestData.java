/*
 * Parses the JSON request payload into an MfaRequestData with Gson and rejects it unless the
 * required fields are present. Gson fills the private fields by name, so the JSON keys must match
 * field names such as topsUrl, trId, siteId and svcId. The getters expose siteId and svcId as the
 * OnePass site and service ids. Instances come only from getInstance, because the constructor is
 * private.
 */
package com.dalleria.mfa.operation.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dalleria.mfa.db.dao.MfaSiteDao;
import com.dalleria.mfa.db.entity.MfaUser;
import com.dalleria.mfa.exception.MfaException;
import com.dalleria.mfa.exception.MfaIllegalArgumentException;
import com.dalleria.mfa.exception.MfaProtocolException;

public class MfaRequestData {

	public static final String PARAMETER_BIZ_REQ_TYPE_VALUE_REG = "";

	public static final String PARAMETER_BIZ_REQ_TYPE_VALUE_AUTH = "";

	public static final String PARAMETER_BIZ_REQ_TYPE_VALUE_DEREG = "";

	private String avlblTime;

	private String body;

	private String bizReqType;

	//
	// User ID
	//
	private String loginId;

	private String mfaServerUrl;

	private String mfaSiteId;

	private String mfaSiteNm;

	private String mfaSvcId;

	private String mfaSvcNm;

	private String svrId;

	private String siteNm;

	private String svcNm;

	//
	// OnePass Server URL
	//
	private String topsUrl;

	//
	// OnePass Server 의 사이트 ID
	//
	private String siteId;

	//
	// OnePass Server 의 서비스 ID
	//
	private String svcId;

	private String trId;

	private String trToken;

	//
	// IP
	//
	private String ip;

	//
	// Title
	//
	private String title;

	//
	// Country Info
	//
	private String country;

	//
	// City Info
	//
	private String city;

	/**
	 * Gson can still call this no-argument constructor through reflection while other code cannot.
	 */
	private MfaRequestData() {
		// Private for Constructor
	}

	/**
	 * A null or empty input throws MfaIllegalArgumentException before any parsing. Malformed JSON
	 * becomes a plain MfaException with Gson's message, and a missing required field raises
	 * MfaProtocolException from validate.
	 */
	public static MfaRequestData getInstance(String requestData) throws MfaException {
		if (TextUtils.isEmpty(requestData)) {
			throw new MfaIllegalArgumentException(MfaUser.decodeXorUserString(""));
		}
		try {
			final Gson gson = new Gson();
			MfaRequestData mfaRequestData = gson.fromJson(requestData, MfaRequestData.class);
			mfaRequestData.validate();
			return mfaRequestData;
		} catch (final JsonSyntaxException exception) {
			throw new MfaException(exception.getMessage());
		}
	}

	/**
	 * The checks run in the order topsUrl, trId, siteId, svcId, trToken, mfaServerUrl, and the
	 * first empty field stops validation. For example, a payload with topsUrl and trId but no
	 * siteId fails on the third check. Fields such as loginId and mfaSiteId are not checked.
	 */
	private void validate() throws MfaProtocolException {
		if (TextUtils.isEmpty(topsUrl)) {
			throw new MfaProtocolException(MfaSiteDao.decodeSiteString(""));
		}
		if (TextUtils.isEmpty(trId)) {
			throw new MfaProtocolException(MfaUser.decodeXorUserString(""));
		}
		if (TextUtils.isEmpty(siteId)) {
			throw new MfaProtocolException(MfaSiteDao.decodeSiteString(""));
		}
		if (TextUtils.isEmpty(svcId)) {
			throw new MfaProtocolException(MfaUser.decodeXorUserString(""));
		}
		if (TextUtils.isEmpty(trToken)) {
			throw new MfaProtocolException(MfaSiteDao.decodeSiteString(""));
		}
		if (TextUtils.isEmpty(mfaServerUrl)) {
			throw new MfaProtocolException(MfaUser.decodeXorUserString(""));
		}
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public String getAvlblTime() {
		return avlblTime;
	}

	public String getBizReqType() {
		return bizReqType;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getMfaServerUrl() {
		return mfaServerUrl;
	}

	public String getMfaSiteId() {
		return mfaSiteId;
	}

	public String getMfaSiteNm() {
		return mfaSiteNm;
	}

	public String getMfaSvcId() {
		return mfaSvcId;
	}

	public String getMfaSvcNm() {
		return mfaSvcNm;
	}

	public String getTopsUrl() {
		return topsUrl;
	}

	/**
	 * The OnePass site id comes from the JSON key siteId and is separate from mfaSiteId, which
	 * identifies the MFA site.
	 */
	public String getOnePassSiteId() {
		return siteId;
	}

	/**
	 * The OnePass service id comes from the JSON key svcId and is separate from mfaSvcId.
	 */
	public String getOnePassServiceId() {
		return svcId;
	}

	public String getTrId() {
		return trId;
	}

	public String getTrToken() {
		return trToken;
	}

	public String getIp() {
		return ip;
	}

}
