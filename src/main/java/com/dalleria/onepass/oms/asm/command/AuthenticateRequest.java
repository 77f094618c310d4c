/*
 * Parses an authenticate request from JSON and keeps its args as raw JSON until getAuthenticateIn
 * reads them as AuthenticateIn, so parse must succeed before the args can be used.
 */
package com.dalleria.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * 인증(Authenticate) 요청 명령어 객체. args 는 {@link AuthenticateIn} 이다.
 *
 */
public class AuthenticateRequest extends ASMRequest {
	public static AuthenticateRequest parse(String input) throws Exception {
		Gson gson = new GsonBuilder().create();
		try {
			AuthenticateRequest request = gson.fromJson(input, AuthenticateRequest.class);
			// Gson gives null for empty input. A request without args is also rejected, with the
			// Authenticate request type as the exception message.
			if (request == null || request.getArgs() == null) {
				throw new Exception(Request.Authenticate);
			}
			return request;
		} catch(JsonSyntaxException ex) {
			throw new Exception(ex.getMessage());
		}
	}

	/** 인증 요청의 입력 데이터 */
	public AuthenticateIn getAuthenticateIn() {
		return new GsonBuilder().create().fromJson(getArgs(), AuthenticateIn.class);
	}
}
