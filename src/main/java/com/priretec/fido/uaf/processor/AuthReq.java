/*
 * Parses a UAF authentication request and checks the calling facet. It builds the base64url final
 * challenge params and finds authenticators that match the request policy. Call parseRequest
 * first, because getAppId, getOp and matchAuthenticators read the parsed header. Call setAuthInfos
 * and setTrustedFacets before matchAuthenticators. getFcp stays null until matchAuthenticators
 * reaches its encoding step.
 */
package com.priretec.fido.uaf.processor;

import com.priretec.fido.uaf.exception.ErrorCode;
import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.exception.UAFException;
import com.google.gson.JsonSyntaxException;
import com.dalleria.onepass.client.fido.uaf.messages.AuthenticationRequest;
import com.dalleria.onepass.client.fido.uaf.messages.AuthenticatorInfo;
import com.dalleria.onepass.client.fido.uaf.messages.ChannelBinding;
import com.dalleria.onepass.client.fido.uaf.messages.FinalChallengeParams;
import com.dalleria.onepass.client.fido.uaf.messages.Policy;
import com.dalleria.onepass.client.server.api.data.TrustedFacets;
import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;
import com.dalleria.onepass.client.utils.UafPolicyChecker;

import java.nio.charset.StandardCharsets;

public class AuthReq {
	private final AuthenticationRequest authReq = new AuthenticationRequest();
	private AuthenticatorInfo[] authInfos;
	private TrustedFacets trustedFacets;
	/**
	 * Separates trusted-facet JSON that failed to parse, which makes matching fail later, from a
	 * null trustedFacets value, which skips the facet check.
	 */
	private boolean trustedFacetsUnparsable;
	private String fcp;
	
	public AuthenticationRequest getAuthenticationRequest(){
		return authReq;
	}

	public void setAuthInfos(AuthenticatorInfo[] authInfos) {
		this.authInfos = authInfos;
	}
	
	/**
	 * A parse failure is not thrown here. The flag is recorded instead, and matchAuthenticators
	 * turns it into INVALID_FACETID.
	 */
	public void setTrustedFacets(String trustedFacetStr){
		try {
			trustedFacets = TrustedFacets.getInstance(trustedFacetStr);
			trustedFacetsUnparsable = false;
		} catch (JsonSyntaxException e) {
			trustedFacets = null;
			trustedFacetsUnparsable = true;
			e.printStackTrace();
		}
	}
	
	public String getAppId(){
		return authReq.getHeader().getAppID();
	}
	
	public String getFcp(){
		return fcp;
	}

	public String getOp(){
		return authReq.getHeader().getOp();
	}
	
	/**
	 * Any parse failure is wrapped as code 1400, with the parser's message as the reason.
	 */
	public void parseRequest(String authReq) throws UAFException{
		try {
			this.authReq.fromJson(authReq);
		} catch (Exception e) {
			throw new UAFException(1400, e.getMessage());
		}
	}
	
	/**
	 * Checks run in a fixed order: request validation, facet trust, then encoding of the final
	 * challenge params. Because of this order, fcp is already set when the method returns null for
	 * a policy with no accepted list.
	 */
	public AuthenticatorInfo[][] matchAuthenticators(String facetId, String channelBindingJson) throws UAFException, InvalidException {
		authReq.validate();

		if (trustedFacetsUnparsable)
			throw new UAFException(ErrorCode.INVALID_FACETID);

		if (trustedFacets != null) {
			if (trustedFacets.isInvalidFacetId(facetId))
				throw new UAFException(ErrorCode.INVALID_FACETID);
		}

		ChannelBinding channelBinding = new ChannelBinding();
		if (channelBindingJson != null)
			channelBinding.fromJson(channelBindingJson);
		
		FinalChallengeParams fcp = new FinalChallengeParams();
		String appID = authReq.getHeader().getAppID();
		// When the header has no appID, the facetId takes its place, so the final challenge params
		// always carry an app ID.
		if(appID != null)
			fcp.setAppID(appID);
		else
			fcp.setAppID(facetId);
		fcp.setChallenge(authReq.getChallenge());
		fcp.setFacetID(facetId);
		fcp.setChannelBinding(channelBinding);
		this.fcp = Base64URLHelper.encodeToString(fcp.toJson().getBytes(StandardCharsets.UTF_8));
		
		Policy map = authReq.getPolicy();
		// A null accepted list returns null instead of an empty match array, so callers must
		// handle null.
		if(map.getAccepted() == null){
			return null;
		}

		UafPolicyChecker checker = UafPolicyChecker.getInstance(map);
		return checker.findMatches(authInfos);
	}
}
