/*
 * Builds registration assertions byte by byte, signs their key registration data with an EC key
 * pair, and checks both decoding and signature verification. tlv and le are shared with the
 * authentication test. krdFields keeps each field at a fixed index, so a test can replace one of
 * them. fullAssertion wraps the fields with a signature and a certificate built from the same key
 * pair.
 */
package etri.fido.auth.assertion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.priretec.fido.uaf.auth.assertion.RegAssertion;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.crypto.SignatureVerifier;
import etri.fido.auth.crypto.SignatureHelperTest;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;
import java.util.Arrays;

import org.junit.Test;

/** Registration assertions as an authenticator sends them: TLV, signed over the key registration data. */
public class RegAssertionDecoderTest {

    static final byte[] AAID = "ABCD#0001".getBytes(StandardCharsets.US_ASCII);
    static final byte[] KEY_ID = {1, 2, 3, 4};
    static final byte[] CHALLENGE = {9, 8, 7};

    /** One UAF TLV: 2-byte tag, 2-byte length (little-endian), then the values one after the other. */
    static byte[] tlv(int tag, byte[]... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] v : values) {
            out.write(v, 0, v.length);
        }
        byte[] value = out.toByteArray();
        byte[] ret = new byte[4 + value.length];
        // Tag 0x3E03 becomes bytes 0x03, 0x3E, and a 9-byte value gives length bytes 0x09, 0x00;
        // only the low 16 bits of tag and length are kept.
        ret[0] = (byte) tag;
        ret[1] = (byte) (tag >> 8);
        ret[2] = (byte) value.length;
        ret[3] = (byte) (value.length >> 8);
        System.arraycopy(value, 0, ret, 4, value.length);
        return ret;
    }

    /** Little-endian number of the given size. */
    static byte[] le(int size, long value) {
        byte[] ret = new byte[size];
        for (int i = 0; i < size; i++) {
            // le(2, 0x101) gives {0x01, 0x01} and le(4, 42) gives {42, 0, 0, 0}; any bits above
            // the given size are dropped.
            ret[i] = (byte) (value >> (8 * i));
        }
        return ret;
    }

    private final KeyPair key;
    private final byte[] publicKey;
    private final byte[] cert;

    public RegAssertionDecoderTest() throws Exception {
        key = SignatureHelperTest.p256();
        publicKey = key.getPublic().getEncoded();
        // The certificate is made from the same key pair that signs the KRD, so one key covers
        // both.
        cert = SignatureHelperTest.certificate("attestation", key.getPublic(), "attestation", key.getPrivate());
    }

    /** The KRD fields: AAID, assertion info (version 1, mode 1, ECDSA DER, EC key DER), challenge, key id, counters, key. */
    private byte[][] krdFields() {
        // The index order matters, because the malformed-input test replaces entries 0, 2, 3 and 4
        // by position.
        return new byte[][] {
                tlv(0x2E0B, AAID),
                tlv(0x2E0E, le(2, 1), le(1, 1), le(2, 2), le(2, 0x101)),
                tlv(0x2E0A, CHALLENGE),
                tlv(0x2E09, KEY_ID),
                tlv(0x2E0D, le(4, 5), le(4, 6)),
                tlv(0x2E0C, publicKey)};
    }

    private byte[] sign(byte[] data) throws Exception {
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(key.getPrivate());
        s.update(data);
        return s.sign();
    }

    /** A full basic attestation: the KRD, then the signature and the attestation certificate. */
    private byte[] fullAssertion(byte[]... krdFields) throws Exception {
        byte[] krd = tlv(0x3E03, krdFields);
        // The signature is made over the whole KRD TLV, header included, and the certificate
        // follows it inside the 0x3E07 attestation.
        return tlv(0x3E01, krd, tlv(0x3E07, tlv(0x2E06, sign(krd)), tlv(0x2E05, cert)));
    }

    @Test
    public void aRegistrationAssertionIsDecodedAndItsSignatureChecked() throws Exception {
        byte[][] fields = krdFields();
        RegAssertion reg = new RegAssertionDecoder().decode(fullAssertion(fields));

        assertArrayEquals(AAID, reg.getAAID());
        assertArrayEquals(KEY_ID, reg.getKeyId());
        assertArrayEquals(publicKey, reg.getPublicKey());
        assertEquals(2, (short) reg.getSignatureAlgAndEncoding());
        assertEquals(0x101, (short) reg.getPublicKeyAlgAndEncoding());
        assertTrue(reg.isAttestationBasicFull());
        assertArrayEquals(cert, reg.getCertificates()[0]);
        // getKRD returns the KRD exactly as sent, header included, which is what the signature
        // covered.
        assertArrayEquals(tlv(0x3E03, fields), reg.getKRD());
        assertTrue(SignatureVerifier.verifySignature(reg));

        // Flipping one bit in the array getSignature returns is enough to make verification fail.
        reg.getSignature()[reg.getSignature().length - 1] ^= 1;
        assertFalse(SignatureVerifier.verifySignature(reg));
    }

    @Test
    public void aSurrogateAttestationIsCheckedWithTheRegisteredKey() throws Exception {
        byte[] krd = tlv(0x3E03, krdFields());
        // The surrogate attestation (0x3E08) holds only a signature, and verification uses the
        // public key from the KRD.
        RegAssertion reg = new RegAssertionDecoder().decode(tlv(0x3E01, krd, tlv(0x3E08, tlv(0x2E06, sign(krd)))));
        assertFalse(reg.isAttestationBasicFull());
        assertTrue(SignatureVerifier.verifySignature(reg));

        // a surrogate attestation carries no certificate
        assertRejected(tlv(0x3E01, krd, tlv(0x3E08, tlv(0x2E06, sign(krd)), tlv(0x2E05, cert))));
    }

    private static void assertRejected(byte[] data) {
        assertThrows(AuthException.class, () -> new RegAssertionDecoder().decode(data));
    }

    @Test
    public void malformedAssertionsAreRejected() throws Exception {
        byte[] good = fullAssertion(krdFields());
        // Null input must throw the decoder's AuthException; any other exception type fails
        // assertThrows.
        assertRejected(null);
        assertRejected(Arrays.copyOf(good, 3));
        assertRejected(Arrays.copyOf(good, good.length - 1));
        byte[] wrongTag = good.clone();
        // Setting the first byte to 0x02 turns the outer tag into 0x3E02, the authentication
        // assertion tag.
        wrongTag[0] = 0x02;
        assertRejected(wrongTag);

        byte[][] fields = krdFields();
        // An empty array drops the key id field from the KRD altogether.
        fields[3] = new byte[0];                                  // no key id
        assertRejected(fullAssertion(fields));
        fields = krdFields();
        fields[3] = fields[2];                                    // challenge twice
        assertRejected(fullAssertion(fields));
        fields = krdFields();
        fields[0] = tlv(0x2E0B, Arrays.copyOf(AAID, 8));          // AAID not 9 bytes
        assertRejected(fullAssertion(fields));
        fields = krdFields();
        fields[4] = tlv(0x2E0D, le(4, 5));                        // counters not 8 bytes
        assertRejected(fullAssertion(fields));

        // unknown tags: critical ones (bit 0x2000) stop the decoder, others are skipped
        byte[][] more = Arrays.copyOf(krdFields(), 7);
        more[6] = tlv(0x2EFF, KEY_ID);
        assertRejected(fullAssertion(more));
        more[6] = tlv(0x0EFF, KEY_ID);
        assertArrayEquals(AAID, new RegAssertionDecoder().decode(fullAssertion(more)).getAAID());

        // a critical extension is refused, a non-critical one skipped
        byte[] krd = tlv(0x3E03, krdFields());
        byte[] attestation = tlv(0x3E08, tlv(0x2E06, sign(krd)));
        assertRejected(tlv(0x3E01, krd, attestation, tlv(0x3E11, tlv(0x2E13, KEY_ID))));
        // The test passes if no exception is thrown: the 0x3E12 extension is skipped, while 0x3E11
        // with the same content was refused.
        new RegAssertionDecoder().decode(tlv(0x3E01, krd, attestation, tlv(0x3E12, tlv(0x2E13, KEY_ID))));
    }
}
