package com.dalleria.onepass.raonhttps;

/**
 * Result of an asynchronous request of {@link RaonHttpRequest#executeRequest}
 */
public interface IRaonHTTPCallback {
	/**
	 * @param body response body
	 * @param channelBindings UAF channel bindings of the connection (JSON)
	 * @param jsonWebToken value of the jsonWebToken response header, or null
	 */
	void onSuccess(String body, String channelBindings, String jsonWebToken);

	/**
	 * @param errorCode HTTP status code, or OnePassError.HTTP_ERROR when no answer came
	 * @param errorMsg error message
	 */
	void onError(int errorCode, String errorMsg);
}
