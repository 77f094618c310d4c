/*
 * Parses a deregistration request and returns its authenticator entries only after the parsed
 * request passes validate. parseRequest must come first.
 */
package com.priretec.fido.uaf.processor;

import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.exception.UAFException;
import com.dalleria.onepass.client.fido.uaf.messages.DeregisterAuthenticator;
import com.dalleria.onepass.client.fido.uaf.messages.DeregistrationRequest;

public class DeregReq {
	private final DeregistrationRequest deregReq = new DeregistrationRequest();

	public String getAppId(){
		return deregReq.getHeader().getAppID();
	}
	
	/**
	 * Wraps any parse failure as UAFException code 1400, with the parser's message as the reason.
	 */
	public void parseRequest(String deregReq) throws UAFException{
		try {
			this.deregReq.fromJson(deregReq);
		} catch (Exception e) {
			throw new UAFException(1400, e.getMessage());
		}
	}

	/**
	 * Validation runs before the authenticators are returned, so a request that fails validation
	 * returns nothing and throws InvalidException instead.
	 */
	public DeregisterAuthenticator[] getValidatedAuthenticators() throws InvalidException {
		deregReq.validate();
		return deregReq.getAuthenticators();
	}
}
