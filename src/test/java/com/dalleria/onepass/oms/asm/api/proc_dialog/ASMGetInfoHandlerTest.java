/*
 * Checks ASMGetInfoHandler's reply twice against the same ASM store. After TestAuthenticator.reset
 * the authenticator list must be empty, and after TestAuthenticator.install it must hold exactly
 * one entry. Each reply is taken from the "message" string extra of what getInfo returns and read
 * back with GetInfoResponse.parse, so the JSON written by the handler is checked field by field.
 */
package com.dalleria.onepass.oms.asm.api.proc_dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalleria.onepass.oms.TestAuthenticator;
import com.dalleria.onepass.oms.asm.command.AuthenticatorInfo;
import com.dalleria.onepass.oms.asm.command.GetInfoResponse;
import com.dalleria.onepass.oms.asm.model.ASMDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GetInfo answers with the authenticators installed in the ASM store. */
@RunWith(RobolectricTestRunner.class)
public class ASMGetInfoHandlerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Resets the store so the first GetInfo starts from no authenticators, whatever was
        // installed before this test.
        TestAuthenticator.reset();
    }

    @Test
    public void getInfoListsTheInstalledAuthenticator() throws Exception {
        // The same request JSON is sent before and after install. Only the store differs, so the
        // change in the list comes from the store alone.
        String empty = new ASMGetInfoHandler(context, "{\"requestType\":\"GetInfo\"}", ASMDbHelper.getInstance(context))
                .getInfo().getStringExtra("message");
        assertEquals(0, GetInfoResponse.parse(empty).getResponseData().getAuthenticators().length);

        TestAuthenticator.install(context);
        String json = new ASMGetInfoHandler(context, "{\"requestType\":\"GetInfo\"}", ASMDbHelper.getInstance(context))
                .getInfo().getStringExtra("message");

        GetInfoResponse response = GetInfoResponse.parse(json);
        // The remaining checks read the single entry's fields, which must match what
        // TestAuthenticator.install put in the store.
        assertEquals(0, response.getStatusCode());
        AuthenticatorInfo[] infos = response.getResponseData().getAuthenticators();
        assertEquals(1, infos.length);
        assertEquals(TestAuthenticator.AAID, infos[0].getAaid());
        assertEquals(0, infos[0].getAuthenticatorIndex());
        assertEquals("Test", infos[0].getTitle());
        assertEquals("UAFV1TLV", infos[0].getAssertionScheme());
        assertEquals(4, infos[0].getUserVerification());
        // Attestation types are compared as boxed Short values, so the expected literals are
        // written in a Short array.
        assertArrayEquals(new Short[]{15879, 15880}, infos[0].getAttestationTypes());
        assertEquals(1, infos[0].getAsmVersions().length);
    }
}
