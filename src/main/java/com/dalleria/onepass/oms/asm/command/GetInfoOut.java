/*
 * Wraps the array of authenticator descriptions returned by a GetInfo request and converts it to
 * and from JSON with Gson.
 */
package com.dalleria.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.onepass.oms.asm.context.FailAuthContext;
import com.dalleria.onepass.oms.auth.utility.crypto.LabelStrings;

import java.util.Arrays;

/**
 * GetInfo 요청에 대한 응답 객체의 ResponseData
 *
 */
public class GetInfoOut {
	/**
	 * Gson uses the field name as the key, so the JSON must spell it Authenticators with a capital
	 * A. Renaming the field changes the JSON format.
	 */
	private AuthenticatorInfo[] Authenticators;
	public static GetInfoOut parse(String input) throws Exception {
		Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(input, GetInfoOut.class);
		} catch(JsonSyntaxException ex) {
			throw new Exception(LabelStrings.decodeString(""));
		}
	}
	public AuthenticatorInfo[] getAuthenticators() {
		return Authenticators;
	}
	/**
	 * Stores the given array itself, so the caller and this object share it.
	 */
	public void setAuthenticators(AuthenticatorInfo[] authenticators) {
		Authenticators = authenticators;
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
	 * Arrays.toString calls each AuthenticatorInfo's own toString, so one line lists every
	 * authenticator.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(FailAuthContext.xorDecode(""));
		builder.append(Arrays.toString(Authenticators));
		builder.append(LabelStrings.decodeString(""));
		return builder.toString();
	}
}
