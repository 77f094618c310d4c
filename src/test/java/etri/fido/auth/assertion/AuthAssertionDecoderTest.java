/*
 * Builds authentication assertions byte by byte with the registration test's TLV helpers, signs
 * them with an EC key pair, and checks what the decoder accepts and what the signature check
 * returns. signedData lays out the signed-data fields, with an optional transaction hash.
 * assertion wraps those bytes with an ECDSA signature made over exactly them.
 */
package etri.fido.auth.assertion;

import static etri.fido.auth.assertion.RegAssertionDecoderTest.AAID;
import static etri.fido.auth.assertion.RegAssertionDecoderTest.CHALLENGE;
import static etri.fido.auth.assertion.RegAssertionDecoderTest.KEY_ID;
import static etri.fido.auth.assertion.RegAssertionDecoderTest.le;
import static etri.fido.auth.assertion.RegAssertionDecoderTest.tlv;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.priretec.fido.uaf.auth.assertion.AuthAssertion;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.crypto.SignatureVerifier;
import etri.fido.auth.crypto.SignatureHelperTest;

import java.security.KeyPair;
import java.security.Signature;
import java.util.Arrays;

import org.junit.Test;

/** Authentication assertions as the authenticator's sign command returns them. */
public class AuthAssertionDecoderTest {

    private static final byte[] NONCE = {5, 5, 5, 5, 5, 5, 5, 5};
    private static final byte[] TC_HASH = {7, 7, 7, 7};

    private final KeyPair key;

    public AuthAssertionDecoderTest() throws Exception {
        key = SignatureHelperTest.p256();
    }

    /** The signed data of an assertion in the given mode (1: plain, 2: with a transaction), optionally with a TC hash. */
    private static byte[] signedData(int mode, boolean tcHash) {
        // Assertion info holds version 1 (2 bytes), the mode (1 byte) and signature scheme 2 (2
        // bytes), all little-endian; the counter is 42 in 4 bytes.
        return tlv(0x3E04,
                tlv(0x2E0B, AAID),
                tlv(0x2E0E, le(2, 1), le(1, mode), le(2, 2)),
                tlv(0x2E0F, NONCE),
                tlv(0x2E0A, CHALLENGE),
                tcHash ? tlv(0x2E10, TC_HASH) : new byte[0],
                tlv(0x2E09, KEY_ID),
                tlv(0x2E0D, le(4, 42)));
    }

    private byte[] assertion(byte[] signedData) throws Exception {
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(key.getPrivate());
        s.update(signedData);
        // The signature covers the whole signed-data TLV, including its 4-byte header.
        return tlv(0x3E02, signedData, tlv(0x2E06, s.sign()));
    }

    @Test
    public void anAuthenticationAssertionIsDecodedAndItsSignatureChecked() throws Exception {
        byte[] signed = signedData(2, true);
        AuthAssertion auth = new AuthAssertionDecoder().decode(assertion(signed));

        // The mode comes back as the single byte placed in the assertion info.
        assertEquals(2, (byte) auth.getAuthenticationMode());
        assertArrayEquals(TC_HASH, auth.getTrContentHash());
        assertArrayEquals(signed, auth.getSignedData());
        byte[] pub = key.getPublic().getEncoded();
        // The public key is passed in encoded form with key scheme 0x101 and signature scheme 2,
        // the same values the registration test declares.
        assertTrue(SignatureVerifier.verifySignature(auth, pub, (short) 0x101, (short) 2));

        // Swapping in different signed data under the old signature must fail the check.
        auth.setSignedData(signedData(1, false));
        assertFalse(SignatureVerifier.verifySignature(auth, pub, (short) 0x101, (short) 2));
        assertNull(new AuthAssertionDecoder().decode(assertion(signedData(1, false))).getTrContentHash());
        // Signature scheme 7 is not accepted, and the check throws instead of returning false.
        assertThrows(AuthException.class, () -> SignatureVerifier.verifySignature(auth, pub, (short) 0x101, (short) 7));
    }

    private static void assertRejected(byte[] data) {
        assertThrows(AuthException.class, () -> new AuthAssertionDecoder().decode(data));
    }

    @Test
    public void malformedAssertionsAreRejected() throws Exception {
        byte[] good = assertion(signedData(1, false));
        assertRejected(null);
        // Three bytes are shorter than a TLV header, and dropping the last byte leaves the
        // declared length one byte past the end.
        assertRejected(Arrays.copyOf(good, 3));
        assertRejected(Arrays.copyOf(good, good.length - 1));
        byte[] wrongTag = good.clone();
        // Setting the first byte to 0x01 turns the outer tag into 0x3E01, the registration
        // assertion tag, which this decoder refuses.
        wrongTag[0] = 0x01;
        assertRejected(wrongTag);

        // a transaction hash goes with mode 2 and only with it
        assertRejected(assertion(signedData(1, true)));
        assertRejected(assertion(signedData(2, false)));

        // a field outside the signed data, a missing nonce
        assertRejected(tlv(0x3E02, signedData(1, false), tlv(0x2E0F, NONCE), tlv(0x2E06, KEY_ID)));
        byte[] noNonce = tlv(0x3E04, tlv(0x2E0B, AAID), tlv(0x2E0E, le(2, 1), le(1, 1), le(2, 2)),
                tlv(0x2E0A, CHALLENGE), tlv(0x2E09, KEY_ID), tlv(0x2E0D, le(4, 42)));
        assertRejected(assertion(noNonce));
    }
}
