/*
 * Checks that CustomChallengeContext derives its challenge as HMAC-SHA256, keyed by the server
 * challenge, over the custom data, using a published test vector, and that no challenge is
 * produced without a server challenge.
 */
package com.dalleria.onepass.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.math.BigInteger;

/**
 * The custom challenge: HMAC-SHA256 keyed with the server challenge over the custom data.
 */
public class CustomChallengeContextTest {

    @Test
    public void customChallengeIsHmacOfCustomDataUnderServerChallenge() {
        // RFC 4231, test case 2
        CustomChallengeContext context = new CustomChallengeContext();
        context.setServerChallenge("Jefe");
        context.setCustomData("what do ya want for nothing?");

        // %064x on a non-negative BigInteger pads to 64 hex digits, so leading zero bytes of the
        // 32-byte digest still count in the comparison.
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                String.format("%064x", new BigInteger(1, context.getCustomChallengeBytes())));
    }

    @Test
    public void noServerChallengeGivesNoCustomChallenge() {
        CustomChallengeContext context = new CustomChallengeContext();
        context.setCustomData("data");

        // Custom data alone gives null, not a digest made with an empty key.
        assertNull(context.getCustomChallengeBytes());
    }
}
