/*
 * Holds the status code and extension array returned for an ASM request, and converts the object
 * to and from JSON with Gson. Gson maps fields by their names, so exts and statusCode are the JSON
 * keys. Subclasses add a responseData field and reuse this toString for the shared part.
 */
package com.dalleria.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.onepass.oms.asm.context.FailAuthContext;

import java.util.Arrays;

/**
 * ASMRequest 요청에 대한 응답 객체이다.
 *
 */
public class ASMResponse {
	/** 확장 데이터 배열 */
	private Extension[] exts;
	/** ASM 응답 결과 코드 */
	private short statusCode;
	/**
	 * Gson returns null for null input. Malformed JSON becomes a plain Exception whose message
	 * comes from a decoding helper, and the Gson error is not attached as its cause.
	 */
	public static ASMResponse parse(String input) throws Exception {
		Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(input, ASMResponse.class);
		} catch(JsonSyntaxException ex) {
			throw new Exception(Version.decodeString(""));
		}
	}
	/** 확장 데이터 배열 */
	 
	public Extension[] getExtensions() {
	return exts;
	}
	
	/** ASM 응답 결과 코드 */
	 
	public short getStatusCode() {
	return statusCode;
	}
	
	/** 확장 데이터 배열 */
	public void setExtensions(Extension[] extensions) {
	this.exts = extensions;
	}
	
	/** ASM 응답 결과 코드 */
	 
	public void setStatusCode(short statusCode) {
	this.statusCode = statusCode;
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

	/**
	 * Arrays.toString prints null when exts is missing, so a response without extensions still
	 * formats.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(FailAuthContext.xorDecode(""));
		builder.append(this.statusCode);
		builder.append(Version.decodeString(""));
		builder.append(Arrays.toString(exts));
		builder.append(FailAuthContext.xorDecode(""));
		return builder.toString();
	}
}
