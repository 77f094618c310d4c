/*
 * Carries the inputs of a registration request as a plain Gson-mapped bean: app ID, attestation
 * type, final challenge and username. parse builds it from JSON, the setters fill it field by
 * field, and toJsonString or toPrettyJson write it back.
 */
package com.dalleria.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.BuildConfig;

public class RegisterIn {		
	private String appID;
	/**
	 * This field is a primitive, so a JSON document without this key leaves it at 0, while missing
	 * string fields stay null.
	 */
	private short attestationType;
	private String finalChallenge;
	private String username;
	
	
	public static RegisterIn parse(String json) throws Exception{
		Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(json, RegisterIn.class);
		}catch(JsonSyntaxException e ) {
			// Only malformed JSON reaches this branch, and the original exception is dropped.
			throw new Exception(BuildConfig.decodeString(""));
		}
	}
	public String getAppID() {
		return appID;
	}
	public short getAttestationType() {
		return attestationType;
	}
	public String getFinalChallenge() {
		return finalChallenge;
	}

	public String getUsername() {
		return username;
	}
	public void setAppID(String appID) {
		this.appID = appID;
	}
	public void setAttestationType(short attestationType) {
		this.attestationType = attestationType;
	}

	public void setFinalChallenge(String finalChallenge) {
		this.finalChallenge = finalChallenge;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	public String toJsonString() {
		Gson gson = new GsonBuilder().create();
		return gson.toJson(this);
	}
	public String toPrettyJson() {
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}
	@Override
	public String toString() {
		// Null fields appear here as the text "null".
		return  AuthenticateOut.decode("") + appID + BuildConfig.decodeString("") + username + AuthenticateOut.decode("") + attestationType + BuildConfig.decodeString("") + finalChallenge + AuthenticateOut.decode("");
				
	}
}
