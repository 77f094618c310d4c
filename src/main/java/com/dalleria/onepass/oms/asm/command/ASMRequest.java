package com.dalleria.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

/**
 * FIDO Client 가 ASM 에 보내는 요청 객체 (requestType, asmVersion, authenticatorIndex, args, exts).
 * args 는 요청 종류마다 형식이 달라 JSON 그대로 두고, 하위 클래스가 자기 형식으로 읽는다.
 *
 */
public class ASMRequest {
	/** 요청 종류 ({@link Request} 의 값) */
	private String requestType;
	/** ASM 버전 */
	private Version asmVersion;
	/** 인증장치 인덱스 */
	private Short authenticatorIndex;
	/** 요청 인자 */
	private JsonElement args;
	/** 확장 데이터 배열 */
	private Extension[] exts;
	/** App ID */
	private String appID;

	/**
	 * Gson returns null for null or empty input instead of throwing. Syntax errors are rethrown as
	 * a plain Exception with the same message.
	 */
	public static ASMRequest parse(String input) throws Exception {
		Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(input, ASMRequest.class);
		} catch(JsonSyntaxException ex) {
			throw new Exception(ex.getMessage());
		}
	}

	public String getRequestType() {
		return requestType;
	}

	public Short getAuthenticatorIndex() {
		return authenticatorIndex;
	}

	public JsonElement getArgs() {
		return args;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	/**
	 * By default Gson leaves null fields out of the output.
	 */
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
}
