/*
 * Combines the inherited status code and extensions with a GetInfoOut under responseData, so a
 * single Gson call reads or writes the whole GetInfo reply.
 */
package com.dalleria.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.onepass.oms.auth.utility.crypto.CmsEnvelope;

/**
 * GetInfo 요청에 대한 응답 객체
 * 
 *
 */
public class GetInfoResponse extends ASMResponse {
	private GetInfoOut responseData;
	/**
	 * Call this rather than ASMResponse.parse, which has no responseData field and so would drop
	 * the authenticator list.
	 */
	public static GetInfoResponse parse(String input) throws Exception {
		Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(input, GetInfoResponse.class);
		} catch(JsonSyntaxException ex) {
			throw new Exception(CmsEnvelope.decodeString(""));
		}
	}
	public GetInfoOut getResponseData() {
		return responseData;
	}
	public void setResponseData(GetInfoOut responseData) {
		this.responseData = responseData;
	}
	/**
	 * Gson uses the runtime class, so the output includes statusCode and exts from the parent as
	 * well as responseData.
	 */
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
	 * Appending responseData calls GetInfoOut.toString, which in turn prints each authenticator.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(DeregisterIn.decodeString(""));
		builder.append(super.toString());
		builder.append(CmsEnvelope.decodeString(""));
		builder.append(this.responseData);
		builder.append(DeregisterIn.decodeString(""));
		return builder.toString();
	}
}
