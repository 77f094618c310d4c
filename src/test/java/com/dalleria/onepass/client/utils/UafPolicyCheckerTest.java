/*
 * Checks UafPolicyChecker.findMatches, which returns an array of rows, each holding the
 * authenticators that meet one accepted combination. The matched instances are the same objects
 * that were passed in. Authenticators and policies are built by Gson from JSON, so any field not
 * named keeps its default. The cases cover AAID and user-verification criteria, a disallowed list,
 * combinations that need all their criteria, exact algorithm numbers and flag-style fields.
 */
package com.dalleria.onepass.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.dalleria.onepass.client.fido.uaf.messages.AuthenticatorInfo;
import com.dalleria.onepass.client.fido.uaf.messages.Policy;
import com.google.gson.Gson;

import org.junit.Test;

/** The policy of a registration or authentication request against the authenticators the ASMs report. */
public class UafPolicyCheckerTest {

    /**
     * Only aaid and userVerification are set; every other criterion field stays at Gson's default.
     */
    private static AuthenticatorInfo info(String aaid, int userVerification) {
        return new Gson().fromJson("{\"aaid\":\"" + aaid + "\",\"userVerification\":" + userVerification + "}",
                AuthenticatorInfo.class);
    }

    private static AuthenticatorInfo[][] match(String policy, AuthenticatorInfo... infos) {
        // A checker is built for each policy, so no state carries over between calls.
        return UafPolicyChecker.getInstance(new Gson().fromJson(policy, Policy.class)).findMatches(infos);
    }

    @Test
    public void aPolicyMatchesTheAuthenticatorsItAcceptsAndNoOther() {
        AuthenticatorInfo byAaid = info("ABCD#0001", 2);
        AuthenticatorInfo byPasscode = info("ABCD#0002", 4);
        AuthenticatorInfo disallowed = info("ABCD#0003", 4);

        // The policy has two combinations, one by AAID and one by userVerification 4. Both
        // byPasscode and disallowed have 4, but disallowed's AAID is on the disallowed list, and
        // byAaid has 2. So two rows come back, each with a single authenticator.
        AuthenticatorInfo[][] matched = match("{\"accepted\":[[{\"aaid\":[\"ABCD#0001\"]}],[{\"userVerification\":4}]],"
                + "\"disallowed\":[{\"aaid\":[\"ABCD#0003\"]}]}", byAaid, byPasscode, disallowed);
        assertEquals(2, matched.length);
        assertSame(byAaid, matched[0][0]);
        assertSame(byPasscode, matched[1][0]);

        // An AAID that no authenticator has gives no rows at all, not an empty row.
        assertEquals(0, match("{\"accepted\":[[{\"aaid\":[\"FFFF#0001\"]}]]}", byAaid, byPasscode).length);
        // a combination is met only when each of its criteria is
        assertEquals(0, match("{\"accepted\":[[{\"aaid\":[\"ABCD#0001\"]},{\"aaid\":[\"FFFF#0001\"]}]]}", byAaid).length);
        // algorithms are numbers, not flags: 3 is not 1
        AuthenticatorInfo algorithm3 = new Gson().fromJson("{\"aaid\":\"ABCD#0004\",\"authenticationAlgorithm\":3}", AuthenticatorInfo.class);
        assertEquals(0, match("{\"accepted\":[[{\"authenticationAlgorithms\":[1]}]]}", algorithm3).length);
        assertEquals(1, match("{\"accepted\":[[{\"authenticationAlgorithms\":[1,3]}]]}", algorithm3).length);
        // protections and hints are flags: hardware plus TEE meets a policy asking for either
        AuthenticatorInfo hardwareTee = new Gson().fromJson("{\"aaid\":\"ABCD#0005\",\"keyProtection\":6,\"tcDisplay\":3}", AuthenticatorInfo.class);
        // Both policy values equal the authenticator's own, so this case passes under either an
        // exact or a flag comparison.
        assertEquals(1, match("{\"accepted\":[[{\"keyProtection\":6,\"tcDisplay\":3}]]}", hardwareTee).length);
    }
}
