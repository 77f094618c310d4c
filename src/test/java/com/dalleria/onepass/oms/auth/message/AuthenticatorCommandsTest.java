/*
 * Runs the authenticator command processors directly on TLV byte arrays, with TestAuthenticator
 * reset and installed before each test and its WRAP_KEY passed in. Register output is parsed by
 * AuthRegisterResponse, and its assertion is decoded and signature-checked. The key it stored in
 * AuthDbHelper is then found and deleted. Sign, GetInfo and OpenSettings are checked for their
 * encoding and status codes, and the GetInfo output is reparsed with AuthMessage, including a
 * corrupted length that must raise AuthException within the timeout.
 */
package com.dalleria.onepass.oms.auth.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalleria.onepass.oms.TestAuthenticator;
import com.dalleria.onepass.oms.auth.command.AuthMessage;
import com.dalleria.onepass.oms.auth.command.AuthRegisterResponse;
import com.dalleria.onepass.oms.auth.command.CommandRequest;
import com.dalleria.onepass.oms.auth.command.RegisterCmd;
import com.dalleria.onepass.oms.auth.command.SignCmd;
import com.dalleria.onepass.oms.auth.command.SignCmdResponse;
import com.dalleria.onepass.oms.auth.storage.AuthDbHelper;
import com.priretec.fido.uaf.auth.assertion.RegAssertion;

import etri.fido.auth.assertion.RegAssertionDecoder;
import etri.fido.auth.common.AuthException;
import etri.fido.auth.crypto.SignatureVerifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The authenticator's commands as the ASM handlers send them (TLV in, TLV out).
 * Sign cannot get past the key handle: RawKeyHandle.decryptKeyHandle unwraps it through
 * ASMUtility.decryptwithWrapKey, whose cipher name is hidden (""); so only its command rules are tested here.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatorCommandsTest {

    /**
     * The AAID as bytes, the form compared with RegAssertion.getAAID and used as the AuthDbHelper
     * lookup key.
     */
    private static final byte[] AAID = TestAuthenticator.AAID.getBytes();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The token and keyId are fixed 32-byte values, so the key that register stores can be looked
     * up again by the same keyId.
     */
    private final byte[] khAccessToken = filled(32, 7);
    private final byte[] keyId = filled(32, 9);

    @Before
    public void setUp() throws Exception {
        // Resetting before installing gives every test the same freshly installed authenticator.
        TestAuthenticator.reset();
        TestAuthenticator.install(context);
    }

    private static byte[] filled(int length, int value) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    /**
     * Only the authenticator index and attestation type vary between tests; the app ID, challenge
     * hash, token and username are fixed.
     */
    private byte[] registerCmd(byte index, short attestationType) throws Exception {
        RegisterCmd cmd = new RegisterCmd();
        cmd.setAuthenticatorIndex(index);
        cmd.setAppId("https://app.example".getBytes());
        cmd.setAttestationType(attestationType);
        cmd.setFinalChallengeHash(filled(32, 1));
        cmd.setKhAccessToken(khAccessToken);
        cmd.setUsername("alice".getBytes());
        return cmd.serialize();
    }

    @Test
    public void registerGivesAnAssertionTheDecoderReadsAndWhoseSignatureVerifies() throws Exception {
        // 0x3E07 is the attestation type asserted as basic full below; GetInfo lists it in decimal
        // as 15879.
        byte[] out = new RegisterCommandProcessor().process(context, registerCmd((byte) 0, (short) 0x3E07),
                TestAuthenticator.WRAP_KEY, keyId);

        AuthRegisterResponse response = AuthRegisterResponse.parse(out);
        // The casts unbox the returned status so assertEquals compares numbers; 0 is the success
        // status here.
        assertEquals(0, (short) response.getStatusCode());
        assertNotNull(response.getAttestationData());
        RegAssertion assertion = new RegAssertionDecoder().decode(response.getAssertion());
        assertArrayEquals(AAID, assertion.getAAID());
        assertArrayEquals(keyId, assertion.getKeyId());
        assertTrue(assertion.isAttestationBasicFull());
        assertTrue(SignatureVerifier.verifySignature(assertion));

        // the key Deregister removes
        AuthDbHelper authDb = AuthDbHelper.getInstance(context);
        // Register stored the key under the AAID and keyId: deleteKeyData returns true for that
        // row, and afterwards findKeyData returns null.
        assertNotNull(authDb.findKeyData(AAID, keyId));
        assertTrue(authDb.deleteKeyData(AAID, keyId));
        assertNull(authDb.findKeyData(AAID, keyId));
    }

    @Test
    public void surrogateAttestationIsSignedWithTheNewKey() throws Exception {
        // 0x3E08 (15880) gives an assertion that is not basic full. Its public key is 65 bytes,
        // which matches an uncompressed EC point (one prefix byte plus two 32-byte coordinates),
        // and its signature still verifies.
        byte[] out = new RegisterCommandProcessor().process(context, registerCmd((byte) 0, (short) 0x3E08),
                TestAuthenticator.WRAP_KEY, keyId);

        RegAssertion assertion = new RegAssertionDecoder().decode(AuthRegisterResponse.parse(out).getAssertion());
        assertFalse(assertion.isAttestationBasicFull());
        assertEquals(65, assertion.getPublicKey().length);
        assertTrue(SignatureVerifier.verifySignature(assertion));
    }

    @Test
    public void unknownAuthenticatorOrBrokenCommandIsAnError() throws Exception {
        RegisterCommandProcessor processor = new RegisterCommandProcessor();
        // Index 5 is refused with status 1; GetInfo below reports index 0 for the installed
        // authenticator.
        assertEquals(1, (short) AuthRegisterResponse.parse(processor.process(context, registerCmd((byte) 5, (short) 0x3E07),
                TestAuthenticator.WRAP_KEY, keyId)).getStatusCode());
        // These four bytes are tag bytes 0x02 0x34 followed by a zero length, so no fields follow.
        // The processor answers with status 1 instead of throwing.
        assertEquals(1, (short) AuthRegisterResponse.parse(processor.process(context, new byte[]{0x02, 0x34, 0, 0},
                TestAuthenticator.WRAP_KEY, keyId)).getStatusCode());
    }

    @Test
    public void signCommandRoundTripsAndRefusesUnknownAuthenticatorOrForeignKeyHandles() throws Exception {
        SignCmd cmd = new SignCmd();
        cmd.setAuthenticatorIndex((byte) 0);
        cmd.setAppId("https://app.example".getBytes());
        cmd.setFinalChallengeHash(filled(32, 1));
        cmd.setKhAccessToken(khAccessToken);
        cmd.setUvToken(filled(16, 3));
        cmd.setKeyHandles(new byte[][]{filled(48, 4), filled(64, 5)});
        // Encoding and then parsing gives an equal command under sameAs, with both key handles
        // kept despite their different lengths (48 and 64 bytes).
        assertTrue(cmd.sameAs(SignCmd.parse(cmd.encode())));

        SignCommandExecutor executor = new SignCommandExecutor();
        // With index 0, the key handles are byte-filled arrays the authenticator did not issue,
        // and it answers status 2. With index 5 the answer is status 1, as for register.
        assertEquals(2, SignCmdResponse.parse(executor.execute(context, cmd.encode(), TestAuthenticator.WRAP_KEY)).getStatus());
        cmd.setAuthenticatorIndex((byte) 5);
        assertEquals(1, SignCmdResponse.parse(executor.execute(context, cmd.encode(), TestAuthenticator.WRAP_KEY)).getStatus());
    }

    @Test
    public void getInfoCommandDescribesTheAuthenticator() throws Exception {
        AuthInfoProvider provider = new AuthInfoProvider();
        // The request is a bare GetInfo command: tag bytes 0x01 0x34 and a zero length.
        byte[] out = provider.processGetInfo(context, new byte[]{0x01, 0x34, 0, 0});

        // Bytes 8 and 9 must both be zero for the OR to give 0, and byte 14 must be 1. The
        // AuthMessage for the authenticator is parsed from byte 15 to the end.
        assertEquals(0, out[8] | out[9]);
        assertEquals(1, out[14]);
        // the PNG header table's name is hidden (""): no PNG characteristics follow
        AuthMessage info = AuthMessage.parse(Arrays.copyOfRange(out, 15, out.length));
        assertArrayEquals(AAID, info.getAaid());
        assertEquals(0, (byte) info.getAuthenticatorIndex());
        assertEquals(1, (short) info.getAuthenticationAlg());
        assertEquals(10, (byte) info.getMaxKeyHandles());
        // 15879 and 15880 are 0x3E07 and 0x3E08, the two attestation types the register tests use.
        assertArrayEquals(new Short[]{15879, 15880}, info.getAttestationTypes());

        // A register tag sent to processGetInfo gets only a 10-byte reply, too short to carry any
        // authenticator info.
        assertEquals(10, provider.processGetInfo(context, new byte[]{0x02, 0x34, 0, 0}).length);
    }

    @Test(timeout = 10000)
    public void anAttestationCodeWithAnOversizedLengthIsAnErrorNotAHang() throws Exception {
        byte[] out = new AuthInfoProvider().processGetInfo(context, new byte[]{0x01, 0x34, 0, 0});
        byte[] info = Arrays.copyOfRange(out, 15, out.length);
        // the last code's length field reads 0xFFFC
        info[info.length - 4] = (byte) 0xFC;
        info[info.length - 3] = (byte) 0xFF;

        assertThrows(AuthException.class, () -> AuthMessage.parse(info));
    }

    @Test
    public void openSettingsIsNotSupported() throws Exception {
        OpenSettingsProcessor processor = new OpenSettingsProcessor();
        // Tag bytes 0x06 0x34 with length 5 carry one inner TLV (tag bytes 0x0D 0x28, length 1,
        // one data byte); the reply's command field reads 6.
        assertEquals(6, (short) CommandRequest.parse(processor.processOpenSettings(context, new byte[]{0x06, 0x34, 5, 0, 0x0D, 0x28, 1, 0, 0})).getCommand());
        // The same tag with a zero length and no inner TLV gives a reply whose command field reads
        // 1.
        assertEquals(1, (short) CommandRequest.parse(processor.processOpenSettings(context, new byte[]{0x06, 0x34, 0, 0})).getCommand());
    }
}
