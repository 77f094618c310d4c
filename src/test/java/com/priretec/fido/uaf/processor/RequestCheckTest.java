/*
 * Builds UAF registration and authentication requests from JSON and gives them authenticator infos
 * parsed with Gson. It then calls matchAuthenticators to show which checks stop a request before
 * the policy is matched. Parsing "{}" fails with code 1400. A registration with a short challenge
 * fails the match with InvalidException. A request whose trusted facet list does not name the
 * caller's facet, or cannot be parsed, fails with INVALID_FACETID, and this holds for both
 * registration and authentication.
 */
package com.priretec.fido.uaf.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.dalleria.onepass.client.fido.uaf.messages.AuthenticatorInfo;
import com.google.gson.Gson;
import com.priretec.fido.uaf.exception.ErrorCode;
import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.exception.UAFException;

import org.junit.Test;

/** Registration and authentication requests from the server: what matchAuthenticators checks before it matches the policy. */
public class RequestCheckTest {

    private static final String FACET = "android:apk-key-hash:facet";
    /**
     * Trusts only a facet other than FACET, so every match from FACET fails the facet check.
     */
    private static final String UNTRUSTED = "{\"trustedFacets\":[{\"ids\":[\"android:apk-key-hash:other\"]}]}";
    /**
     * Accepts only ABCD#0001, the AAID of every info the tests supply, so the policy alone would
     * not stop these requests.
     */
    private static final String POLICY = "{\"accepted\":[[{\"aaid\":[\"ABCD#0001\"]}]]}";

    /**
     * The challenge is spliced into one template, so the same JSON gives both the short-challenge
     * request and the valid one.
     */
    private static String regRequest(String challenge) {
        return "[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Reg\",\"serverData\":\"sd\"},"
                + "\"challenge\":\"" + challenge + "\",\"username\":\"alice\",\"policy\":" + POLICY + "}]";
    }

    /**
     * Only aaid and userVerification are set, and every other field keeps the value Gson leaves
     * for a missing key.
     */
    private static AuthenticatorInfo info(String aaid, int userVerification) {
        return new Gson().fromJson("{\"aaid\":\"" + aaid + "\",\"userVerification\":" + userVerification + "}",
                AuthenticatorInfo.class);
    }

    /**
     * parseRequest must run before setAuthInfos and matchAuthenticators, which work on the parsed
     * request.
     */
    private static RegReq reg(String request, AuthenticatorInfo... infos) throws UAFException {
        RegReq req = new RegReq();
        req.parseRequest(request);
        req.setAuthInfos(infos);
        return req;
    }

    @Test
    public void aRegistrationRequestIsCheckedBeforeItsFacet() throws Exception {
        // Parsing "{}" throws inside parseRequest itself, before any authenticator info is set.
        assertEquals(1400, assertThrows(UAFException.class, () -> new RegReq().parseRequest("{}")).getExceptionCode());

        RegReq shortChallenge = reg(regRequest("c2hvcnQ"), info("ABCD#0001", 2));
        // This request has no trusted facets set, and the short challenge alone makes the match
        // throw InvalidException.
        assertThrows(InvalidException.class, () -> shortChallenge.matchAuthenticators(FACET, null));

        RegReq req = reg(regRequest("Y2hhbGxlbmdlLTAx"), info("ABCD#0001", 2));
        req.setTrustedFacets(UNTRUSTED);
        assertEquals(ErrorCode.INVALID_FACETID,
                assertThrows(UAFException.class, () -> req.matchAuthenticators(FACET, null)).getExceptionCode());
        // Malformed trusted-facet JSON gives the same INVALID_FACETID as a list without the facet,
        // not a separate parse error.
        req.setTrustedFacets("{not json");
        assertEquals(ErrorCode.INVALID_FACETID,
                assertThrows(UAFException.class, () -> req.matchAuthenticators(FACET, null)).getExceptionCode());
    }

    @Test
    public void anAuthenticationRequestFromAnUntrustedFacetIsRefused() throws Exception {
        AuthReq req = new AuthReq();
        req.parseRequest("[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Auth\"},"
                + "\"challenge\":\"Y2hhbGxlbmdl\",\"policy\":" + POLICY + "}]");
        req.setAuthInfos(new AuthenticatorInfo[] {info("ABCD#0001", 2)});
        req.setTrustedFacets(UNTRUSTED);
        assertEquals(ErrorCode.INVALID_FACETID,
                assertThrows(UAFException.class, () -> req.matchAuthenticators(FACET, null)).getExceptionCode());
    }
}
