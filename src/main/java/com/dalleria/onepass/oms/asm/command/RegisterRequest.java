/*
 * Parses a register request from JSON and keeps its args as raw JSON until getRegisterRequest
 * reads them as RegisterIn, so parse must succeed first.
 */
package com.dalleria.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * 등록(Register) 요청 명령어 객체. args 는 {@link RegisterIn} 이다.
 *
 */
public class RegisterRequest extends ASMRequest {
	public static RegisterRequest parse(String input) throws Exception {
		Gson gson = new GsonBuilder().create();
		try {
			RegisterRequest request = gson.fromJson(input, RegisterRequest.class);
			// Empty input gives a null request from Gson. A request without args is also rejected,
			// with the Register request type as the message.
			if (request == null || request.getArgs() == null) {
				throw new Exception(Request.Register);
			}
			return request;
		} catch(JsonSyntaxException ex) {
			throw new Exception(ex.getMessage());
		}
	}

	/** 등록 요청의 입력 데이터 */
	public RegisterIn getRegisterRequest() {
		return new GsonBuilder().create().fromJson(getArgs(), RegisterIn.class);
	}
}
