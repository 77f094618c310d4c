/*
 * Adds the authenticate output, under the JSON key responseData, to the status code and extensions
 * inherited from ASMResponse. Gson reads and writes the inherited fields along with the new one,
 * so one JSON object holds all three.
 */
package com.dalleria.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.onepass.oms.auth.command.OpenSettingsCmd;

public class AuthenticateResponse extends ASMResponse {
	private AuthenticateOut responseData;
	/**
	 * Being static, this does not override ASMResponse.parse. Callers must use this class name to
	 * get responseData filled, because the parent type has no such field.
	 */
	public static AuthenticateResponse parse(String input) throws Exception {
		Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(input, AuthenticateResponse.class);
		} catch(JsonSyntaxException ex) {
			throw new Exception(DeregisterIn.decodeString(""));
		}
	}
	public AuthenticateOut getResponseData() {
		return responseData;
	}
	public void setResponseData(AuthenticateOut responseData) {
		this.responseData = responseData;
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
	 * Nests the parent's text, then the output's own toString; a missing responseData prints as
	 * null.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(OpenSettingsCmd.decode(""));
		builder.append(super.toString());
		builder.append(DeregisterIn.decodeString(""));
		builder.append(this.responseData);
		builder.append(OpenSettingsCmd.decode(""));
		return builder.toString();
	}

}
