/*
 * Carries the input of an authenticate request: app ID, key IDs, final challenge and transactions,
 * read from and written to JSON by Gson under those field names. Transaction entries are nested
 * objects that Gson converts by the same rules. toString joins all four fields with labels taken
 * from decoding helpers, one of them AuthenticateOut.xorDecode.
 */
package com.dalleria.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;

import java.util.Arrays;

/**
 * 인증 요청의 입력 데이터
 * 		appID, keyIDs, finalChallenge, transaction 필드를 가진다.
 * 
 *
 */
public class AuthenticateIn {
	/** App ID 정보 */
	private String appID;
	/** KEY ID 정보 */
	private String[] keyIDs;
	/** finalChallenge 정보 */
	private String finalChallenge;
	/** 거래 내역(Transaction) 정보 */
	private Transaction[] transaction;
	/**
	 * No constructor is declared, so Gson starts from the implicit one, and any field missing from
	 * the JSON stays null.
	 */
	public static AuthenticateIn parse(String input) throws Exception {
		Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(input, AuthenticateIn.class);
		} catch(JsonSyntaxException ex) {
			throw new Exception(Base64URLHelper.xorDecode(""));
		}
	}
	/** App ID 정보 */
	 
	public String getAppID() {
	return appID;
	}
	/** finalChallenge 정보 */
	 
	public String getFinalChallenge() {
	return finalChallenge;
	}
	/** KEY ID 정보 */
	 
	public String[] getKeyIDs() {
	return keyIDs;
	}
	/** 거래 내역(Transaction) 정보 */
	public Transaction[] getTransaction() {
		return transaction;
	}
	/** App ID 정보 */
	 
	public void setAppID(String appID) {
	this.appID = appID;
	}
	/** finalChallenge 정보 */
	 
	public void setFinalChallenge(String finalChallenge) {
	this.finalChallenge = finalChallenge;
	}
	/** KEY ID 정보 */
	 
	public void setKeyIDs(String[] keyIDs) {
	this.keyIDs = keyIDs;
	}
	/** 거래 내역(Transaction) 정보 */
	public void setTransaction(Transaction[] transaction) {
		this.transaction = transaction;
	}
	/**
	 * Null fields are left out of the output, because the builder does not turn on null
	 * serialization.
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
	
	/**
	 * Arrays.toString prints null for missing keyIDs or transaction arrays, so a partly filled
	 * request can still be turned into text.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(AuthenticateOut.xorDecode(""));
		builder.append(this.appID);
		builder.append(Base64URLHelper.xorDecode(""));
		builder.append(Arrays.toString(keyIDs));
		builder.append(AuthenticateOut.xorDecode(""));
		builder.append(this.finalChallenge);
		builder.append(Base64URLHelper.xorDecode(""));
		builder.append(Arrays.toString(transaction));
		builder.append(AuthenticateOut.xorDecode(""));
		
		return builder.toString();
	}
}
