/*
 * Parses ASM request JSON through the typed parsers and reads back header fields and args. A
 * Register request goes through RegisterRequest. A Deregister goes through the generic ASMRequest,
 * whose args are parsed again as DeregisterIn. An Authenticate request with no args must fail to
 * parse.
 */
package com.dalleria.onepass.oms.asm.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/** The ASM request JSON as the client writes it: request type, authenticator index and the args of each request. */
public class ASMRequestTest {

    @Test
    public void requestsAreReadWithTheirArgs() throws Exception {
        RegisterRequest register = RegisterRequest.parse("{\"requestType\":\"Register\",\"asmVersion\":{\"major\":1,\"minor\":0},"
                + "\"authenticatorIndex\":2,\"args\":{\"attestationType\":15879,\"appID\":\"https://app.example\","
                + "\"username\":\"alice\",\"finalChallenge\":\"ZmM\"}}");
        assertEquals(Request.Register, register.getRequestType());
        // The cast unboxes the index to a short, so it is compared numerically with 2.
        assertEquals(2, (short) register.getAuthenticatorIndex());
        assertEquals("alice", register.getRegisterRequest().getUsername());
        assertEquals(15879, register.getRegisterRequest().getAttestationType());

        ASMRequest deregister = ASMRequest.parse("{\"requestType\":\"Deregister\",\"authenticatorIndex\":0,"
                + "\"args\":{\"appID\":\"https://app.example\",\"keyID\":\"a2V5\"}}");
        assertEquals(Request.Deregister, deregister.getRequestType());
        // The generic parser keeps args as a JSON value, and its string form is parsed again as
        // DeregisterIn to reach keyID.
        assertEquals("a2V5", DeregisterIn.parse(deregister.getArgs().toString()).getKeyID());

        // Authenticate without args throws during parse, and any Exception subtype passes the
        // check.
        assertThrows(Exception.class, () -> AuthenticateRequest.parse("{\"requestType\":\"Authenticate\",\"authenticatorIndex\":0}"));
    }
}
