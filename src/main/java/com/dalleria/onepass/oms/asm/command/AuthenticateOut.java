/*
 * Holds the result of an authentication, an assertion string and its assertion scheme, with Gson
 * conversion to and from JSON. It also provides two static string helpers: xorDecode, which
 * reverses a per-character XOR and is used by AuthenticateIn, and decode, which returns its
 * argument as is.
 */
package com.dalleria.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.onepass.oms.auth.storage.PayloadRecord;

/**
 * 인증 응답 정보
 * 		
 *
 */
public class AuthenticateOut {
	private String assertion;
	/** Assertion Scheme */
	private String assertionScheme;
	public static AuthenticateOut parse(String input) throws Exception {
		Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(input, AuthenticateOut.class);
		} catch(JsonSyntaxException ex) {
			throw new Exception(Transaction.decodeXor(""));
		}
	}
	public String getAssertion() {
		return assertion;
	}
	/** Assertion Scheme */
	 
	public String getAssertionScheme() {
	return assertionScheme;
	}
	public void setAssertion(String assertion) {
		this.assertion = assertion;
	}
	/** Assertion Scheme */
	 
	public void setAssertionScheme(String assertionScheme) {
	this.assertionScheme = assertionScheme;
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
		builder.append(PayloadRecord.decodeString(""));
		builder.append(this.assertion);
		builder.append(Transaction.decodeXor(""));
		builder.append(this.assertionScheme);
		builder.append(PayloadRecord.decodeString(""));
		return builder.toString();
	}
	/**
	 * The keys are assigned from the end of the string: the last character uses key 4 and the one
	 * before it uses 0x44. For length 3, index 2 gets 4, index 1 gets 0x44 and index 0 gets 4,
	 * while for length 4, index 0 gets 0x44. For example, 'A' (0x41) in a key-4 slot becomes 'E'
	 * (0x45).
	 */
	public static String xorDecode(final String encoded) {
		int length = encoded.length();
		char[] decoded = new char[length];
		int index = length - 1;
		// walks backwards, alternating the XOR keys 4 and 0x44
		while (index >= 0) {
			char current = encoded.charAt(index);
			int next = index - 1;
			decoded[index] = (char) (current ^ 4);
			if (next < 0) {
				break;
			}
			index = next - 1;
			decoded[next] = (char) (encoded.charAt(next) ^ 0x44);
		}
		return new String(decoded);
	}

    /**
     * Returns the argument unchanged.
     */
    public static String decode(String s) {
        return s;
    }
}
