package com.dalleria.onepass.oms.asm.command;

/**
 * Register 요청에 대한 응답 객체
 *
 */
public class RegisterResponse extends ASMResponse {
	/**
	 * Gson writes this next to the fields inherited from ASMResponse.
	 */
	private RegisterOut responseData;

	public void setResponseData(RegisterOut responseData) {
		this.responseData = responseData;
	}
}
