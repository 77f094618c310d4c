/*
 * Checked exception for the crypto code that carries a text message or an integer code turned into
 * decimal text.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

public class OmsException extends Exception {
	private static final long serialVersionUID = 1L;

	public OmsException() {
	}

	public OmsException(String message) {
		super(message);
	}

	public OmsException(int errorCode) {
		super(Integer.toString(errorCode));
	}
}
