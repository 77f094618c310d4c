/*
 * Implements secp256k1 ECDSA directly on spongycastle, with one shared set of curve constants.
 * sign hashes the data with SHA-256 and signs the hash. It packs r and s into the 64-byte raw form
 * and turns that into DER with Secp256r1Signature's converter. verify reverses this: it parses the
 * DER to raw, splits r and s, and checks them against the hash. Both accept only EC key objects;
 * sign uses the key's scalar on secp256k1 and verify uses the key's affine point.
 */
package etri.fido.auth.crypto;

import etri.fido.auth.common.AuthException;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

import org.spongycastle.asn1.sec.SECNamedCurves;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.signers.ECDSASigner;
import org.spongycastle.crypto.signers.HMacDSAKCalculator;
import org.spongycastle.math.ec.ECPoint;
import org.spongycastle.util.BigIntegers;

/**
 * ECDSA with SHA-256 on secp256k1 (UAF_ALG_SIGN_SECP256K1_ECDSA_SHA256_RAW / _DER).
 * The platform providers do not all sign on this curve, so the spongycastle ECDSA engine does the work;
 * signatures are DER, converted to and from raw as for secp256r1.
 */
class Secp256k1Signature {
	/**
	 * Loaded once and shared; the domain parameters copy the curve, generator, order and cofactor.
	 */
	private static final X9ECParameters CURVE = SECNamedCurves.getByName("secp256k1");
	private static final ECDomainParameters DOMAIN =
			new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());

	static byte[] sign(byte[] signedData, PrivateKey privateKey) throws AuthException {
		if (!(privateKey instanceof ECPrivateKey))
			throw new AuthException("not an EC private key");
		try {
			// The nonce is derived with HMAC-SHA256 from the key and the hash instead of being
			// drawn at random, so signing the same data with the same key gives the same
			// signature.
			ECDSASigner signer = new ECDSASigner(new HMacDSAKCalculator(new SHA256Digest()));
			signer.init(true, new ECPrivateKeyParameters(((ECPrivateKey) privateKey).getS(), DOMAIN));
			// ECDSASigner signs the value it is given and does no hashing, hence the explicit
			// SHA-256 first.
			BigInteger[] rs = signer.generateSignature(sha256(signedData));
			byte[] raw = new byte[64];
			// Each value is left-padded to 32 bytes; a value longer than that throws
			// IllegalArgumentException, reported as AuthException.
			System.arraycopy(BigIntegers.asUnsignedByteArray(32, rs[0]), 0, raw, 0, 32);
			System.arraycopy(BigIntegers.asUnsignedByteArray(32, rs[1]), 0, raw, 32, 32);
			return getDEREncodedSignature(raw);
		} catch (IllegalArgumentException e) {
			throw new AuthException(e.getMessage());
		}
	}

	static boolean verify(byte[] signedData, byte[] derSignature, PublicKey publicKey) throws AuthException {
		if (!(publicKey instanceof ECPublicKey))
			throw new AuthException("not an EC public key");
		ECPublicKeyParameters keyParams;
		try {
			java.security.spec.ECPoint w = ((ECPublicKey) publicKey).getW();
			// Rebuilds the JCA point on secp256k1 so spongycastle can verify with it.
			ECPoint q = CURVE.getCurve().createPoint(w.getAffineX(), w.getAffineY());
			keyParams = new ECPublicKeyParameters(q, DOMAIN);
		} catch (IllegalArgumentException e) {
			throw new AuthException(e.getMessage());
		}

		byte[] raw;
		try {
			// A DER signature that fails to parse counts as a failed verification, not an error.
			raw = getRawSignature(derSignature);
		} catch (AuthException e) {
			// signature bytes that do not even parse
			return false;
		}
		// No nonce calculator is given because verification uses none.
		ECDSASigner signer = new ECDSASigner();
		signer.init(false, keyParams);
		return signer.verifySignature(sha256(signedData),
				new BigInteger(1, java.util.Arrays.copyOfRange(raw, 0, 32)),
				new BigInteger(1, java.util.Arrays.copyOfRange(raw, 32, 64)));
	}

	static byte[] getRawSignature(byte[] derSignature) throws AuthException {
		return Secp256r1Signature.getRawSignature(derSignature);
	}

	static byte[] getDEREncodedSignature(byte[] rawSignature) throws AuthException {
		return Secp256r1Signature.getDEREncodedSignature(rawSignature);
	}

	/**
	 * Returns a 32-byte digest for any input length, including empty.
	 */
	private static byte[] sha256(byte[] data) {
		SHA256Digest digest = new SHA256Digest();
		digest.update(data, 0, data.length);
		byte[] hash = new byte[digest.getDigestSize()];
		digest.doFinal(hash, 0);
		return hash;
	}
}
