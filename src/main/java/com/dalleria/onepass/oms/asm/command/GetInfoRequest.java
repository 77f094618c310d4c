/*
 * Builds the GetInfo request on top of ASMRequest, adds no fields of its own, and serializes it
 * through Gson.
 */
package com.dalleria.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.onepass.oms.asm.model.FieldSeparatorDecoder;

/**
 * 인증기 정보(GetInfo) 요청 명령어 객체
 * 
 *
 */
public class GetInfoRequest extends ASMRequest {
	/**
	 * Because a no-argument constructor exists, Gson runs it first. appID therefore starts as an
	 * empty string and is replaced only when the JSON carries one.
	 */
	public static GetInfoRequest parse(String input) throws Exception {
		Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(input, GetInfoRequest.class);
		} catch(JsonSyntaxException ex) {
			throw new Exception(Transaction.decodeXor(""));
		}
	}
	public GetInfoRequest() {
		this.setAppID("");
	}
	@Override
	public String toJson() {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		return gson.toJson(this);
	}

	@Override
	public String toPrettyJson() {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.setPrettyPrinting().create();
		return gson.toJson(this);
	}
	
	/**
	 * Wraps the ASMRequest text between labels from two decoding helpers.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(Transaction.decodeXor(""));
		builder.append(super.toString());
		builder.append(FieldSeparatorDecoder.xorDecode(""));
		return builder.toString();
	}
}
