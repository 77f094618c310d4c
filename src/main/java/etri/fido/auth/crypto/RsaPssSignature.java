/*
 * Signs and verifies with spongycastle's PSSSigner over a blinded RSA engine. SHA-256 serves as
 * both the message digest and the MGF1 digest. sign and verify accept only RSA key objects and
 * read the modulus and exponent out of them. The DER helpers only add or remove the OCTET STRING
 * wrapper, so callers convert DER signatures before verify and after sign. Library failures are
 * rethrown as AuthException, except in verify, which returns false for a bad signature.
 */
package etri.fido.auth.crypto;

import etri.fido.auth.common.AuthException;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.crypto.CryptoException;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.engines.RSABlindedEngine;
import org.spongycastle.crypto.params.ParametersWithRandom;
import org.spongycastle.crypto.params.RSAKeyParameters;
import org.spongycastle.crypto.signers.PSSSigner;

/**
 * RSASSA-PSS with SHA-256, MGF1 with SHA-256 and a 32-byte salt (UAF_ALG_SIGN_RSASSA_PSS_SHA256_RAW / _DER).
 * sign and verify work on raw signatures; the DER form is the raw signature in an ASN.1 OCTET STRING.
 * The spongycastle PSS engine is used since the platforms name this algorithm differently.
 */
class RsaPssSignature {
	/**
	 * Salt length in bytes; a signature verifies only when signer and verifier use the same value.
	 */
	private static final int SALT_LENGTH = 32;

	static byte[] sign(byte[] signedData, PrivateKey privateKey) throws AuthException {
		if (!(privateKey instanceof RSAPrivateKey))
			throw new AuthException("not an RSA private key");
		RSAPrivateKey key = (RSAPrivateKey) privateKey;
		PSSSigner signer = newSigner();
		// The key is built from the modulus and private exponent alone; the random source supplies
		// the salt and the engine's blinding value.
		signer.init(true, new ParametersWithRandom(
				new RSAKeyParameters(true, key.getModulus(), key.getPrivateExponent()), new SecureRandom()));
		signer.update(signedData, 0, signedData.length);
		try {
			return signer.generateSignature();
		} catch (CryptoException e) {
			throw new AuthException(e.getMessage());
		}
	}

	static boolean verify(byte[] signedData, byte[] rawSignature, PublicKey publicKey) throws AuthException {
		if (!(publicKey instanceof RSAPublicKey))
			throw new AuthException("not an RSA public key");
		RSAPublicKey key = (RSAPublicKey) publicKey;
		PSSSigner signer = newSigner();
		// Verification needs no randomness, so plain key parameters are passed.
		signer.init(false, new RSAKeyParameters(false, key.getModulus(), key.getPublicExponent()));
		signer.update(signedData, 0, signedData.length);
		// Reports a mismatch as false rather than throwing.
		return signer.verifySignature(rawSignature);
	}

	static byte[] getRawSignature(byte[] derSignature) throws AuthException {
		try {
			// Anything that is not a single OCTET STRING makes getInstance throw
			// IllegalArgumentException.
			return ASN1OctetString.getInstance(derSignature).getOctets();
		} catch (IllegalArgumentException e) {
			throw new AuthException(e.getMessage());
		}
	}

	static byte[] getDEREncodedSignature(byte[] rawSignature) throws AuthException {
		try {
			// For a 256-byte signature this yields 260 bytes: tag 04, long-form length 82 01 00,
			// then the signature.
			return new DEROctetString(rawSignature).getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new AuthException(e.getMessage());
		}
	}

	private static PSSSigner newSigner() {
		return new PSSSigner(new RSABlindedEngine(), new SHA256Digest(), SALT_LENGTH);
	}
}
