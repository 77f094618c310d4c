/*
 * Parses a UAF registration request, matches authenticators against its policy and checks the
 * facet. It then stores the base64url final challenge params that getFcp returns. parseRequest and
 * setAuthInfos must run before matchAuthenticators. getFcp is null until that method completes its
 * encoding step.
 */
package com.priretec.fido.uaf.processor;

import com.priretec.fido.uaf.exception.ErrorCode;
import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.exception.UAFException;
import com.google.gson.JsonSyntaxException;
import com.dalleria.onepass.client.fido.uaf.messages.AuthenticatorInfo;
import com.dalleria.onepass.client.fido.uaf.messages.ChannelBinding;
import com.dalleria.onepass.client.fido.uaf.messages.FinalChallengeParams;
import com.dalleria.onepass.client.fido.uaf.messages.RegistrationRequest;
import com.dalleria.onepass.client.server.api.data.TrustedFacets;
import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;
import com.dalleria.onepass.client.utils.UafPolicyChecker;

import java.nio.charset.StandardCharsets;

public class RegReq {
	private final RegistrationRequest regReq = new RegistrationRequest();
	private AuthenticatorInfo[] authInfos;
	private TrustedFacets trustedFacets;
	private boolean trustedFacetsUnparsable;
	private String fcp;
	
	public void parseRequest(String regReq) throws UAFException{
		try {
			this.regReq.fromJson(regReq);
		} catch (Exception e) {
			throw new UAFException(1400, e.getMessage());
		}
	}
	
	/**
	 * A null argument throws NullPointerException when its length is read. Otherwise the field
	 * ends up referring to the caller's own array.
	 */
	public void setAuthInfos(AuthenticatorInfo[] authInfos){
		this.authInfos = new AuthenticatorInfo[authInfos.length];
		this.authInfos = authInfos;
	}
	
	/**
	 * A parse failure sets the flag instead of throwing. matchAuthenticators later raises
	 * INVALID_FACETID for it.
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
		return regReq.getHeader().getAppID();
	}
	
	public String getOp(){
		return regReq.getHeader().getOp();
	}
	
	public RegistrationRequest getRegistrationRequest(){
		return regReq;
	}
	
	public String getFcp(){
		return fcp;
	}

	/**
	 * Unlike authentication, policy matching runs before the facet check. So a policy error
	 * surfaces before a facet error, and the matches are thrown away if the facet is rejected.
	 * There is no null-accepted shortcut here.
	 */
	public AuthenticatorInfo[][] matchAuthenticators(String facetId, String channelBindingJson) throws UAFException, InvalidException {
		regReq.validate();
		
		UafPolicyChecker checker = UafPolicyChecker.getInstance(regReq.getPolicy());
		
		AuthenticatorInfo[][] matchedAuthList = checker.findMatches(authInfos);
		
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
		String appID = regReq.getHeader().getAppID();
		// Falls back to facetId when the header carries no appID.
		if(appID != null)
			fcp.setAppID(appID);
		else
			fcp.setAppID(facetId);
		fcp.setChallenge(regReq.getChallenge());
		fcp.setFacetID(facetId);
		fcp.setChannelBinding(channelBinding);
		// fcp is only stored once every check has passed, so a rejected facet leaves the earlier
		// value in place.
		this.fcp = Base64URLHelper.encodeToString(fcp.toJson().getBytes(StandardCharsets.UTF_8));
		
		return matchedAuthList;
	}
}
