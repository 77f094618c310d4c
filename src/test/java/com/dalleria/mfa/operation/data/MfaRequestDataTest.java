/*
 * Builds a complete QR JSON and checks that MfaRequestData exposes its fields. It also checks the
 * errors: removing any one of six required fields gives MfaProtocolException, an empty string
 * gives MfaIllegalArgumentException, and a JSON array gives a plain MfaException.
 */
package com.dalleria.mfa.operation.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.dalleria.mfa.exception.MfaException;
import com.dalleria.mfa.exception.MfaIllegalArgumentException;
import com.dalleria.mfa.exception.MfaProtocolException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The QR code or push JSON that an MFA operation starts from. */
@RunWith(RobolectricTestRunner.class)
public class MfaRequestDataTest {

    /**
     * A new object on each call, so a field removed in one loop round does not carry into the
     * next.
     */
    private static JSONObject qr() throws Exception {
        return new JSONObject().put("bizReqType", "").put("loginId", "alice")
                .put("mfaServerUrl", "http://127.0.0.1:1").put("mfaSiteId", "site-1")
                .put("topsUrl", "http://127.0.0.1:2").put("siteId", "op-site").put("svcId", "op-svc")
                .put("trId", "tr-1").put("trToken", "token-1");
    }

    @Test
    public void aCompleteQrCodeIsReadIntoTheRequestData() throws Exception {
        MfaRequestData data = MfaRequestData.getInstance(qr().toString());
        assertEquals("alice", data.getLoginId());
        assertEquals("http://127.0.0.1:1", data.getMfaServerUrl());
        // siteId and svcId are read as the OnePass ids; mfaSiteId is a separate value.
        assertEquals("op-site", data.getOnePassSiteId());
        assertEquals("op-svc", data.getOnePassServiceId());
        assertEquals("token-1", data.getTrToken());
    }

    @Test
    public void aQrCodeWithoutOneOfItsRequiredFieldsIsRefused() throws Exception {
        for (String field : new String[] {"topsUrl", "trId", "siteId", "svcId", "trToken", "mfaServerUrl"}) {
            JSONObject json = qr();
            json.remove(field);
            assertThrows(field, MfaProtocolException.class, () -> MfaRequestData.getInstance(json.toString()));
        }
        assertThrows(MfaIllegalArgumentException.class, () -> MfaRequestData.getInstance(""));
        // what the scanner read is no JSON object at all
        MfaException e = assertThrows(MfaException.class, () -> MfaRequestData.getInstance("[1, 2]"));
        // assertThrows would accept a subclass, so the exact class is checked too.
        assertEquals(MfaException.class, e.getClass());
    }
}
