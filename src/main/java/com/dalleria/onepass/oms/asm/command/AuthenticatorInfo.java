package com.dalleria.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.onepass.oms.asm.context.SPassAdditionalDataContext;
import com.dalleria.onepass.oms.auth.command.LabelDecoder;

import com.dalleria.onepass.client.fido.uaf.messages.DisplayPNGCharacteristicsDescriptor;

import java.util.Arrays;

/**
 * 인증기의 정보 저장 및 읽어오기 위한 객체이다.
 * 
 *
 */
public class AuthenticatorInfo {
	/** 인증기 인덱스 */
	private Short authenticatorIndex;
	/** 지원하는 UAF 버전 배열 */
	private Version[] asmVersions;
	/** 인증기 등록 여부 */
	private Boolean isUserEnrolled;
	/** AAID */
	private String aaid;
	/** Assertion Scheme */
	private String assertionScheme;
	/** 인증기의 서명 알고리즘 */
	private Short authenticationAlgorithm;
	/** 지원하는 Attestation 유형 */
	private Short[] attestationTypes;
	/** 사용자 인증 방법 */
	private Integer userVerification;
	/** 키 보호 방식 */
	private Short keyProtection;
	/** 매처 보호 방식 */
	private Short matcherProtection;
	/** 연결 방식 힌트 */
	private Integer attachmentHint;
	/** 2차 인증기로만 사용하는지 여부 */
	private Boolean isSecondFactorOnly;
	/** 제목 */
	private String title;
	/** 설명 */
	private String description;
	/** 아이콘 */
	private String icon;
	/** 설정 보유 여부 */
	private Boolean hasSettings;
	/** 로밍 인증기(Authenticator) 여부 */
	private Boolean isRoamingAuthenticator;
	/** 지원하는 확장 ID 배열 */
	private String[] supportedExtensionIDs;
	/** 거래형 입력도구(TC Display) */
	private Short tcDisplay;
	/** 거래형 입력도구(TC Display) 콘텐츠 타입 */
	private String tcDisplayContentType;
	/** 거래형 입력도구(TC Display) PNG 속성 정보 */
	private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
	
	public static AuthenticatorInfo parse(String input) throws Exception {
		Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(input, AuthenticatorInfo.class);
		} catch(JsonSyntaxException ex) {
			throw new Exception(SPassAdditionalDataContext.xorDecode(""));
		}
	}
	/** AAID */
	 
	public String getAaid() {
	return aaid;
	}
	/** 지원하는 UAF 버전 배열 */
	 
	public Version[] getAsmVersions() {
	return asmVersions;
	}
	/** Assertion Scheme */
	 
	public String getAssertionScheme() {
	return assertionScheme;
	}
	/** 연결 방식 힌트 */
	 
	public int getAttachmentHint() {
	return attachmentHint;
	}
	/** 지원하는 Attestation 유형 */
	 
	public Short[] getAttestationTypes() {
	return attestationTypes;
	}
	/** 인증기의 서명 알고리즘 */
	 
	public short getAuthenticationAlgorithm() {
	return authenticationAlgorithm;
	}
	/** 인증기 인덱스 */
	 
	public short getAuthenticatorIndex() {
	return authenticatorIndex;
	}
	/** 설명 */
	 
	public String getDescription() {
	return description;
	}
	/** 아이콘 */
	 
	public String getIcon() {
	return icon;
	}
	/** 키 보호 방식 */
	 
	public short getKeyProtection() {
	return keyProtection;
	}
	/** 매처 보호 방식 */
	 
	public short getMatcherProtection() {
	return matcherProtection;
	}
	/** 지원하는 확장 ID 배열 */
	 
	public String[] getSupportedExtensionIDs() {
	return supportedExtensionIDs;
	}
	/** 거래형 입력도구(TC Display) */
	 
	public short getTcDisplay() {
	return tcDisplay;
	}
	/** 거래형 입력도구(TC Display) 콘텐츠 타입 */
	 
	public String getTcDisplayContentType() {
	return tcDisplayContentType;
	}
	/** 거래형 입력도구(TC Display) PNG 속성 정보 */
	 
	public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
	return tcDisplayPNGCharacteristics;
	}
	/** 제목 */
	 
	public String getTitle() {
	return title;
	}
	/** 사용자 인증 방법 */
	 
	public int getUserVerification() {
	return userVerification;
	}
	/** 설정 보유 여부 */
	 
	public boolean getHasSettings() {
	return hasSettings;
	}
	/** 로밍 인증기(Authenticator) 여부 */
	 
	public boolean getIsRoamingAuthenticator() {
	return isRoamingAuthenticator;
	}
	/** 2차 인증기로만 사용하는지 여부 */
	 
	public boolean getIsSecondFactorOnly() {
	return isSecondFactorOnly;
	}
	/** 인증기 등록 여부 */
	 
	public boolean getIsUserEnrolled() {
	return isUserEnrolled;
	}
	/** AAID */
	 
	public void setAaid(String aaid) {
	this.aaid = aaid;
	}
	/** 지원하는 UAF 버전 배열 */
	 
	public void setAsmVersions(Version[] asmVersions) {
	this.asmVersions = asmVersions;
	}
	/** Assertion Scheme */
	 
	public void setAssertionScheme(String assertionScheme) {
	this.assertionScheme = assertionScheme;
	}
	/** 연결 방식 힌트 */
	 
	public void setAttachmentHint(int attachmentHint) {
	this.attachmentHint = attachmentHint;
	}
	/** 지원하는 Attestation 유형 */
	 
	public void setAttestationTypes(Short[] attestationTypes) {
	this.attestationTypes = attestationTypes;
	}
	/** 인증기의 서명 알고리즘 */
	 
	public void setAuthenticationAlgorithm(short authenticationAlgo) {
	this.authenticationAlgorithm = authenticationAlgo;
	}
	/** 인증기 인덱스 */
	 
	public void setAuthenticatorIndex(short authenticatorIndex) {
	this.authenticatorIndex = authenticatorIndex;
	}
	/** 설명 */
	 
	public void setDescription(String description) {
	this.description = description;
	}
	/** 설정 보유 여부 */
	 
	public void setHasSettings(boolean hasSettings) {
	this.hasSettings = hasSettings;
	}
	/** 아이콘 */
	 
	public void setIcon(String icon) {
	this.icon = icon;
	}
	/** 키 보호 방식 */
	 
	public void setKeyProtection(short keyProtection) {
	this.keyProtection = keyProtection;
	}
	/** 매처 보호 방식 */
	 
	public void setMatcherProtection(short matcherProtection) {
	this.matcherProtection = matcherProtection;
	}
	/** 로밍 인증기(Authenticator) 여부 */
	 
	public void setIsRoamingAuthenticator(boolean isRoamingAuthenticator) {
	this.isRoamingAuthenticator = isRoamingAuthenticator;
	}
	/** 2차 인증기로만 사용하는지 여부 */
	 
	public void setIsSecondFactorOnly(boolean isSecondFactorOnly) {
	this.isSecondFactorOnly = isSecondFactorOnly;
	}
	/** 지원하는 확장 ID 배열 */
	 
	public void setSupportedExtensionIDs(String[] supportedExtensionIDs) {
	this.supportedExtensionIDs = supportedExtensionIDs;
	}
	/** 거래형 입력도구(TC Display) */
	 
	public void setTcDisplay(short tcDisplay) {
	this.tcDisplay = tcDisplay;
	}
	/** 거래형 입력도구(TC Display) 콘텐츠 타입 */
	 
	public void setTcDisplayContentType(String tcDisplayContentType) {
	this.tcDisplayContentType = tcDisplayContentType;
	}
	/** 거래형 입력도구(TC Display) PNG 속성 정보 */
	 
	public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics) {
	this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
	}
	/** 제목 */
	 
	public void setTitle(String title) {
	this.title = title;
	}
	/** 인증기 등록 여부 */
	 
	public void setIsUserEnrolled(boolean userEnrolled) {
	this.isUserEnrolled = userEnrolled;
	}
	/** 사용자 인증 방법 */
	public void setUserVerification(int userVerification) {
		this.userVerification = userVerification;
	}
	public String toJson() {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		return gson.toJson(this);
	}

	public String toPrettyJson() {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.setPrettyPrinting().create();
		return gson.toJson(this);
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(SPassAdditionalDataContext.xorDecode(""));
		builder.append(authenticatorIndex);
		builder.append(LabelDecoder.decode(""));
		builder.append(Arrays.toString(asmVersions));
		builder.append(SPassAdditionalDataContext.xorDecode(""));
		builder.append(isUserEnrolled);
		builder.append(LabelDecoder.decode(""));
		builder.append(hasSettings);
		builder.append(SPassAdditionalDataContext.xorDecode(""));
		builder.append(aaid);
		builder.append(LabelDecoder.decode(""));
		builder.append(assertionScheme);
		builder.append(SPassAdditionalDataContext.xorDecode(""));
		builder.append(authenticationAlgorithm);
		builder.append(LabelDecoder.decode(""));
		builder.append(Arrays.toString(attestationTypes));
		builder.append(SPassAdditionalDataContext.xorDecode(""));
		builder.append(userVerification);
		builder.append(LabelDecoder.decode(""));
		builder.append(keyProtection);
		builder.append(SPassAdditionalDataContext.xorDecode(""));
		builder.append(matcherProtection);
		builder.append(LabelDecoder.decode(""));
		builder.append(attachmentHint);
		builder.append(SPassAdditionalDataContext.xorDecode(""));
		builder.append(isSecondFactorOnly);
		builder.append(LabelDecoder.decode(""));
		builder.append(isRoamingAuthenticator);
		builder.append(SPassAdditionalDataContext.xorDecode(""));
		builder.append(Arrays.toString(supportedExtensionIDs));
		builder.append(LabelDecoder.decode(""));
		builder.append(tcDisplay);
		builder.append(SPassAdditionalDataContext.xorDecode(""));
		builder.append(tcDisplayContentType);
		builder.append(LabelDecoder.decode(""));
		builder.append(Arrays.toString(tcDisplayPNGCharacteristics));
		builder.append(SPassAdditionalDataContext.xorDecode(""));
		builder.append(title);
		builder.append(LabelDecoder.decode(""));
		builder.append(description);
		builder.append(SPassAdditionalDataContext.xorDecode(""));
		builder.append(icon);
		builder.append(LabelDecoder.decode(""));
		
		return builder.toString();
	}
}
