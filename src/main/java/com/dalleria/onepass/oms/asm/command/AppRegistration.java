/*
 * Pairs one app ID with the key IDs registered under it, and moves that pair to and from JSON
 * through Gson under the field names appID and keyIDs.
 */
package com.dalleria.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.onepass.oms.auth.storage.PayloadRecord;
import com.dalleria.onepass.oms.auth.utility.crypto.LabelStrings;

import java.util.Arrays;

/**
 * 앱 ID와 해당 앱에 등록된 키 ID 목록을 담는 객체이다.
 *
 */
public class AppRegistration {
	/** 앱 ID */
	private String appID;
	/** 키 ID 목록 */
	private String[] keyIDs;
	/**
	 * Gson builds the object through the no-argument constructor, then fills in the fields found
	 * in the JSON. Null input yields null, and a syntax error becomes a plain Exception.
	 */
	public static AppRegistration parse(String input) throws Exception {
		Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(input, AppRegistration.class);
		} catch(JsonSyntaxException ex) {
			throw new Exception(PayloadRecord.decodeString(""));
		}
	}
	public AppRegistration() {
		
	}
	/**
	 * Keeps the caller's array itself rather than a copy, so later edits to that array show
	 * through getKeyIDs and toJson.
	 */
	public AppRegistration(String appID, String[] keyIDs) {
		this.appID = appID;
		this.keyIDs = keyIDs;
	}
	/** 앱 ID */
	 
	public String getAppID() {
	return appID;
	}
	/** 키 ID 목록 */
	 
	public String[] getKeyIDs() {
	return keyIDs;
	}
	/** 앱 ID */
	 
	public void setAppID(String appID) {
	this.appID = appID;
	}
	/** 키 ID 목록 */
	 
	public void setKeyIDs(String[] keyIDs) {
	this.keyIDs = keyIDs;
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
	 * Builds the text from labels returned by two decoding helpers, placed around the app ID and
	 * the key IDs; Arrays.toString renders absent key IDs as null.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(LabelStrings.decodeString(""));
		builder.append(this.appID);
		builder.append(PayloadRecord.decodeString(""));
		builder.append(Arrays.toString(this.keyIDs));
		builder.append(LabelStrings.decodeString(""));
		
		return builder.toString();
	}
	
}
