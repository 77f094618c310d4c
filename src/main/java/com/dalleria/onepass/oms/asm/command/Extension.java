package com.dalleria.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.onepass.oms.asm.model.AuthPayload;
import com.dalleria.onepass.oms.auth.storage.AuthenticatorDbColumns;

/**
 * 확장 데이터 객체
 * 
 *
 */
public class Extension {
	/** 확장을 알지 못할 때 실패 처리해야 하는지의 여부 */
	private boolean fail_if_unknown;
	/** 확장 데이터 */
	private String data;
	/** 확장 ID */
	private String id;
	public static Extension parse(String input) throws Exception {
		Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(input, Extension.class);
		} catch(JsonSyntaxException ex) {
			throw new Exception(AuthenticatorDbColumns.decodeString(""));
		}
	}
	/** 확장 데이터 */
	 
	public String getData() {
	return data;
	}
	/** 확장 ID */
	 
	public String getId() {
	return id;
	}
	/** 확장을 알지 못할 때 실패 처리해야 하는지의 여부 */
	 
	public boolean getFailIfUnknown() {
	return fail_if_unknown;
	}
	/** 확장 데이터 */
	 
	public void setData(String data) {
	this.data = data;
	}
	/** 확장을 알지 못할 때 실패 처리해야 하는지의 여부 */
	 
	public void setFailIfUnknown(boolean failIfUnknown) {
	this.fail_if_unknown = failIfUnknown;
	}
	/** 확장 ID */
	 
	public void setId(String id) {
	this.id = id;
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
		builder.append(AuthenticatorDbColumns.decodeString(""));
		builder.append(this.id);
		builder.append(AuthPayload.unscramble(""));
		builder.append(this.data);
		builder.append(AuthenticatorDbColumns.decodeString(""));
		builder.append(this.fail_if_unknown);
		builder.append(AuthPayload.unscramble(""));
		return builder.toString();
	}
}
