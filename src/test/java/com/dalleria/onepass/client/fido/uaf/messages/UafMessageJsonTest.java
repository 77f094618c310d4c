/*
 * Checks that UAF messages survive Gson round trips between the client's and the server's shapes.
 * A GetUAFRequest carries its context, with a nested RpContext, as JSON strings. A
 * ReturnUAFRequest wraps a UAFMessage in its uafRequest field, and that message's protocol text
 * parses into a RegistrationRequest. Because the registration path nests JSON three levels deep
 * (reply, UAFMessage, protocol array), each level is read with its own fromJson before the next.
 * Other tests cover RegistrationRequest.validate rejections, a RegistrationResponse round trip and
 * an empty ASM response.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.priretec.fido.uaf.exception.InvalidException;
import com.dalleria.onepass.client.fido.uaf.asm.api.ASMResponse;
import com.dalleria.onepass.client.fido.uaf.asm.api.GetInfoOut;
import com.dalleria.onepass.client.fido.uaf.constants.Operation;
import com.dalleria.onepass.client.server.api.data.RpContext;
import com.dalleria.onepass.client.server.api.data.UAFContext;

import org.junit.Test;

/**
 * The UAF messages the client reads from the server and writes back to it (JSON through Gson).
 * A new challenge given as bytes (OPRegister.buildRegistrationRequest) stops in Base64URLHelper.encodeToString,
 * whose charset name is a hidden "" (see the README); the tests give it as text.
 */
public class UafMessageJsonTest {

    /**
     * The protocol message is a JSON array holding one request object. Its policy.accepted is a
     * list of combinations, each a list of criteria, so here there is one combination with a
     * single AAID criterion.
     */
    private static final String REG_REQUEST = "[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Reg\","
            + "\"appID\":\"https://rp.example/facets\",\"serverData\":\"sd1\"},"
            + "\"challenge\":\"Y2hhbGxlbmdlLTEyMzQ1Njc4\",\"username\":\"user1\","
            + "\"policy\":{\"accepted\":[[{\"aaid\":[\"0012#0001\"]}]]}}]";

    @Test
    public void requestToServerAndRegistrationRequestFromItsReplyAreWrittenBack() throws Exception {
        GetUAFRequest toServer = new GetUAFRequest();
        toServer.setOp(Operation.Reg.name());
        UAFContext uafContext = new UAFContext();
        uafContext.setRpContext(new RpContext.Builder().setTrID("tr-1").setDeviceId("device-1").build().toJson());
        toServer.setContext(uafContext.toJson());
        JsonObject sent = JsonParser.parseString(toServer.toJson()).getAsJsonObject();
        assertEquals("Reg", sent.get("op").getAsString());
        // Both context and its rpContext are serialized JSON strings rather than objects, so
        // reaching trID takes three parses: the sent object, the context string, then the
        // rpContext string.
        assertEquals("tr-1", JsonParser.parseString(JsonParser.parseString(sent.get("context").getAsString())
                .getAsJsonObject().get("rpContext").getAsString()).getAsJsonObject().get("trID").getAsString());

        UAFMessage uafRequest = new UAFMessage();
        uafRequest.setUafProtocolMessage(REG_REQUEST);
        JsonObject reply = new JsonObject();
        reply.addProperty("statusCode", 1200);
        // uafRequest is added as a string holding the UAFMessage's JSON, which is why
        // getUafRequest is later parsed again with UAFMessage.fromJson.
        reply.addProperty("uafRequest", uafRequest.toJson());
        reply.addProperty("customChallengeVersion", "1");
        ReturnUAFRequest returned = ReturnUAFRequest.fromJson(reply.toString());
        assertEquals(1200L, returned.getStatusCode());
        assertEquals("1", returned.getCustomChallengeVersion());

        RegistrationRequest request = new RegistrationRequest();
        request.fromJson(UAFMessage.fromJson(returned.getUafRequest()).getUafProtocolMessage());
        // validate runs before the policy getter is relied on; it throws InvalidException on bad
        // fields, as the next test shows.
        request.validate();
        assertArrayEquals(new String[]{"0012#0001"}, request.getPolicy().getAcceptedAaids());

        // Setting a new challenge and then rereading checks that toJson writes the current field
        // value rather than the text it was parsed from.
        request.setChallenge("bmV3LWNoYWxsZW5nZQ");
        UAFMessage written = new UAFMessage();
        written.setUafProtocolMessage(request.toJson());
        RegistrationRequest reread = new RegistrationRequest();
        // The reread goes through the same two levels as the server reply: first the UAFMessage
        // JSON, then its protocol message array.
        reread.fromJson(UAFMessage.fromJson(written.toJson()).getUafProtocolMessage());
        assertEquals("bmV3LWNoYWxsZW5nZQ", reread.getChallenge());
        assertEquals("user1", reread.getUsername());
        assertEquals("Reg", reread.getHeader().getOp());
        assertEquals("https://rp.example/facets", reread.getHeader().getAppID());
    }

    @Test
    public void registrationRequestChecksItsFields() {
        RegistrationRequest shortChallenge = new RegistrationRequest();
        // A three-character challenge still parses, but validate rejects it.
        shortChallenge.fromJson(REG_REQUEST.replace("Y2hhbGxlbmdlLTEyMzQ1Njc4", "abc"));
        assertThrows(InvalidException.class, shortChallenge::validate);

        RegistrationRequest noUser = new RegistrationRequest();
        // Removing the key together with its trailing comma keeps the JSON valid, so the failure
        // comes from validate and not from parsing.
        noUser.fromJson(REG_REQUEST.replace("\"username\":\"user1\",", ""));
        assertThrows(InvalidException.class, noUser::validate);
    }

    @Test
    public void registrationResponseGivesItsAssertion() {
        RegistrationResponse response = new RegistrationResponse();
        // The response is also a one-element array; its header sets only op, and the assertion is
        // compared as text without being decoded.
        response.fromJson("[{\"header\":{\"op\":\"Reg\"},\"fcParams\":\"ZmNw\","
                + "\"assertions\":[{\"assertionScheme\":\"UAFV1TLV\",\"assertion\":\"AT4\"}]}]");

        assertEquals("AT4", response.getAssertionList().get(0).getAssertion());
        RegistrationResponse reread = new RegistrationResponse();
        reread.fromJson(response.toJson());
        assertEquals("AT4", reread.getAssertionList().get(0).getAssertion());
    }

    @Test
    public void anEmptyAsmResponseIsASyntaxError() {
        // An empty input ends in Gson's JsonSyntaxException rather than in an empty response
        // object.
        assertThrows(JsonSyntaxException.class, () -> new ASMResponse(GetInfoOut.class.getName()).fromJson(""));
    }
}
