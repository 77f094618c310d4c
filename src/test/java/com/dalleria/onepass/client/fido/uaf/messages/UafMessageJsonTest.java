package com.dalleria.onepass.client.fido.uaf.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.JsonObject;
import com.priretec.fido.uaf.exception.InvalidException;
import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;

import org.junit.Test;

/**
 * The UAF messages the client reads from the server and writes back to it (JSON through Gson).
 */
public class UafMessageJsonTest {

    private static final String REG_REQUEST = "[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Reg\","
            + "\"appID\":\"https://rp.example/facets\",\"serverData\":\"sd1\"},"
            + "\"challenge\":\"Y2hhbGxlbmdlLTEyMzQ1Njc4\",\"username\":\"user1\","
            + "\"policy\":{\"accepted\":[[{\"aaid\":[\"0012#0001\"]}]]}}]";

    @Test
    public void registrationRequestChecksItsFields() {
        RegistrationRequest shortChallenge = new RegistrationRequest();
        shortChallenge.fromJson(REG_REQUEST.replace("Y2hhbGxlbmdlLTEyMzQ1Njc4", "abc"));
        assertThrows(InvalidException.class, shortChallenge::validate);

        RegistrationRequest noUser = new RegistrationRequest();
        noUser.fromJson(REG_REQUEST.replace("\"username\":\"user1\",", ""));
        assertThrows(InvalidException.class, noUser::validate);
    }

    @Test
    public void registrationResponseGivesItsAssertion() {
        RegistrationResponse response = new RegistrationResponse();
        response.fromJson("[{\"header\":{\"op\":\"Reg\"},\"fcParams\":\"ZmNw\","
                + "\"assertions\":[{\"assertionScheme\":\"UAFV1TLV\",\"assertion\":\"AT4\"}]}]");

        assertEquals("AT4", response.getAssertionList().get(0).getAssertion());
        RegistrationResponse reread = new RegistrationResponse();
        reread.fromJson(response.toJson());
        assertEquals("AT4", reread.getAssertionList().get(0).getAssertion());
    }
}
