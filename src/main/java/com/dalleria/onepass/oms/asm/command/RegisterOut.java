/*
 * Holds a registration result as two strings, the assertion and its assertion scheme. Gson maps
 * them to and from JSON in the same way as the other command classes.
 */
package com.dalleria.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.onepass.oms.asm.register.AuthenticatorInstaller;

public class RegisterOut {
	private String assertion;
	private String assertionScheme;
	
	
	public static RegisterOut parse(String json) throws Exception{
		Gson gson = new GsonBuilder().create();
		try {
			// Gson matches JSON keys to field names exactly, so a differently spelled key is
			// ignored and that field stays null.
			return gson.fromJson(json, RegisterOut.class);
		}catch(JsonSyntaxException e ) {
			throw new Exception(AuthenticatorInstaller.decode(""));
		}
	}
	public String getAssertion() {
		return assertion;
	}
	public String getAssertionScheme() {
		return assertionScheme;
	}
	
	public void setAssertion(String assertion) {
		this.assertion = assertion;
	}
	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}
	public String toJsonString() {
		Gson gson = new GsonBuilder().create();
		// Null fields are left out of the output because the builder does not enable null
		// serialization.
		return gson.toJson(this);
	}
	public String toPrettyJson() {
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}
	@Override
	public String toString() {
		return AuthenticateOut.decode("") + assertion + AuthenticatorInstaller.decode("") + assertionScheme + AuthenticateOut.decode("");
	}
}
