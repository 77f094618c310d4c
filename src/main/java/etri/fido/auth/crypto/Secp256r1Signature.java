/*
 * Signs and verifies secp256r1 ECDSA through the platform Signature API, which produces and
 * expects DER. getRawSignature and getDEREncodedSignature are also used by Secp256k1Signature, so
 * any change to them affects both curves. Failures are rethrown as AuthException, except in
 * verify, which returns false when the signature bytes do not verify or do not parse.
 */
package etri.fido.auth.crypto;

import etri.fido.auth.common.AuthException;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.util.BigIntegers;

/**
 * ECDSA with SHA-256 on secp256r1 (UAF_ALG_SIGN_SECP256R1_ECDSA_SHA256_RAW / _DER).
 * sign and verify work on DER signatures; getRawSignature and getDEREncodedSignature convert
 * between DER (SEQUENCE of r and s) and raw (r and s as 32-byte big-endian numbers, one after the other).
 */
class Secp256r1Signature {
	private static final String ALGORITHM = "SHA256withECDSA";
	private static final int COORDINATE_SIZE = 32;

	/**
	 * The provider hashes the data with SHA-256 itself, so callers pass the unhashed data.
	 */
	static byte[] sign(byte[] signedData, PrivateKey privateKey) throws AuthException {
		try {
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initSign(privateKey);
			signature.update(signedData);
			return signature.sign();
		} catch (GeneralSecurityException e) {
			throw new AuthException(e.getMessage());
		}
	}

	static boolean verify(byte[] signedData, byte[] derSignature, PublicKey publicKey) throws AuthException {
		try {
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initVerify(publicKey);
			signature.update(signedData);
			// A SignatureException, for example from malformed DER, is caught below and turned
			// into false; a wrong key type or a missing algorithm still throws.
			return signature.verify(derSignature);
		} catch (SignatureException e) {
			// signature bytes that do not even parse
			return false;
		} catch (GeneralSecurityException e) {
			throw new AuthException(e.getMessage());
		}
	}

	static byte[] getRawSignature(byte[] derSignature) throws AuthException {
		try {
			ASN1Sequence seq = ASN1Sequence.getInstance(derSignature);
			if (seq.size() != 2)
				throw new AuthException("not an ECDSA signature");
			// getPositiveValue drops DER's sign byte. An r whose top bit is set is encoded as 33
			// bytes, 00 followed by 32 bytes, and comes back as the 32-byte value.
			BigInteger r = ASN1Integer.getInstance(seq.getObjectAt(0)).getPositiveValue();
			BigInteger s = ASN1Integer.getInstance(seq.getObjectAt(1)).getPositiveValue();
			byte[] raw = new byte[COORDINATE_SIZE * 2];
			// asUnsignedByteArray left-pads short values with zeros, so a 31-byte r gets one
			// leading 00. Values over 32 bytes throw IllegalArgumentException, caught below.
			System.arraycopy(BigIntegers.asUnsignedByteArray(COORDINATE_SIZE, r), 0, raw, 0, COORDINATE_SIZE);
			System.arraycopy(BigIntegers.asUnsignedByteArray(COORDINATE_SIZE, s), 0, raw, COORDINATE_SIZE, COORDINATE_SIZE);
			return raw;
		} catch (IllegalArgumentException e) {
			throw new AuthException(e.getMessage());
		}
	}

	static byte[] getDEREncodedSignature(byte[] rawSignature) throws AuthException {
		if (rawSignature == null || rawSignature.length != COORDINATE_SIZE * 2)
			throw new AuthException("raw ECDSA signature must be 64 bytes");
		// The halves are read as unsigned numbers; ASN1Integer re-adds a 00 sign byte where a top
		// bit is set, so round-tripping raw to DER and back returns the same 64 bytes.
		BigInteger r = new BigInteger(1, Arrays.copyOfRange(rawSignature, 0, COORDINATE_SIZE));
		BigInteger s = new BigInteger(1, Arrays.copyOfRange(rawSignature, COORDINATE_SIZE, rawSignature.length));
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(r));
		v.add(new ASN1Integer(s));
		try {
			return new DERSequence(v).getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new AuthException(e.getMessage());
		}
	}
}
