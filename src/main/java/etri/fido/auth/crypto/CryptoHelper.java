/*
 * Stateless static helpers that turn UAF key encodings, certificates and wrapped data into
 * platform crypto objects. getPublicKeyfromBytes switches on the key encoding and builds a JCA key
 * spec for KeyFactory. For raw EC points it decodes the point with spongycastle, and toSpec
 * converts the named curve into JCA parameters. Every library failure is rethrown as
 * AuthException, so callers handle a single exception type. encryptwithWrapKey and
 * decryptwithWrapKey both go through wrapCipher with the same fixed IV, so data decrypts only
 * under the wrap key that encrypted it.
 */
package etri.fido.auth.crypto;

import etri.fido.auth.common.AuthException;
import etri.fido.common.Registry;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.asn1.sec.SECNamedCurves;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.math.ec.ECPoint;

/**
 * Crypto helpers of the client, the authenticator and the assertion checks:
 * certificates, public keys in their UAF encodings, SHA-256, random bytes and the wrap-key cipher.
 */
public class CryptoHelper {
	/**
	 * 256 bytes is 2048 bits; the raw RSA encoding puts the modulus first in exactly this many
	 * bytes.
	 */
	private static final int RSA_2048_MODULUS_SIZE = 256;
	/**
	 * One shared generator serves every generateRandom call.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Parses DER (or PEM) bytes with the platform X.509 factory; a CertificateException is a
	 * GeneralSecurityException and becomes AuthException.
	 */
	public static X509Certificate getX509Certificate(byte[] encoded) throws AuthException {
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(encoded));
		} catch (GeneralSecurityException e) {
			throw new AuthException(e.getMessage());
		}
	}

	/**
	 * Builds the public key of an assertion from its UAF encoding.
	 * Raw EC keys are X9.62 points on the curve of the signature algorithm (secp256k1 for
	 * algorithms 5 and 6, else secp256r1); raw RSA keys are the 256-byte modulus followed by the
	 * exponent, big-endian; DER EC keys are SubjectPublicKeyInfo, DER RSA keys RSAPublicKey.
	 */
	public static PublicKey getPublicKeyfromBytes(byte[] publicKey, short pubKeyAlgAndEncoding,
			short sigAlgAndEncoding) throws AuthException {
		if (publicKey == null)
			throw new AuthException("public key is null");
		try {
			switch (pubKeyAlgAndEncoding) {
			// Only the two secp256k1 signature algorithms select that curve; any other algorithm
			// value, including unknown ones, falls back to secp256r1.
			case Registry.UAF_Alg_Key_ECC_X962_Raw: {
				boolean k1 = sigAlgAndEncoding == Registry.UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_Raw
						|| sigAlgAndEncoding == Registry.UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_DER;
				X9ECParameters curve = SECNamedCurves.getByName(k1 ? "secp256k1" : "secp256r1");
				// decodePoint accepts the 65-byte uncompressed form (04, X, Y) or the 33-byte
				// compressed form and throws IllegalArgumentException on anything else; normalize
				// yields affine X and Y for the JCA point.
				ECPoint point = curve.getCurve().decodePoint(publicKey).normalize();
				java.security.spec.ECPoint w = new java.security.spec.ECPoint(
						point.getAffineXCoord().toBigInteger(), point.getAffineYCoord().toBigInteger());
				return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, toSpec(curve)));
			}
			// The bytes must be a full SubjectPublicKeyInfo; a bad encoding raises
			// InvalidKeySpecException, which becomes AuthException.
			case Registry.UAF_Alg_Key_ECC_X962_DER:
				return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(publicKey));
			case Registry.UAF_Alg_Key_RSA_2048_PSS_Raw: {
				// Requires at least one exponent byte after the modulus. For example, a 259-byte
				// key ending in 01 00 01 gives a 256-byte modulus and e = 65537, while a key of
				// exactly 256 bytes is refused.
				if (publicKey.length <= RSA_2048_MODULUS_SIZE)
					throw new AuthException("raw RSA key too short");
				BigInteger n = new BigInteger(1, Arrays.copyOfRange(publicKey, 0, RSA_2048_MODULUS_SIZE));
				BigInteger e = new BigInteger(1, Arrays.copyOfRange(publicKey, RSA_2048_MODULUS_SIZE, publicKey.length));
				return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e));
			}
			case Registry.UAF_Alg_Key_RSA_2048_PSS_DER: {
				// Parses an ASN.1 SEQUENCE of modulus and public exponent; malformed bytes throw
				// IllegalArgumentException, caught below.
				org.spongycastle.asn1.pkcs.RSAPublicKey key = org.spongycastle.asn1.pkcs.RSAPublicKey.getInstance(publicKey);
				return KeyFactory.getInstance("RSA").generatePublic(
						new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
			}
			default:
				throw new AuthException("unknown public key encoding: " + pubKeyAlgAndEncoding);
			}
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new AuthException(e.getMessage());
		}
	}

	/**
	 * Always returns a 32-byte digest.
	 */
	public static byte[] hashWithSHA256(byte[] data) throws AuthException {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (GeneralSecurityException e) {
			throw new AuthException(e.getMessage());
		}
	}

	/** Fills the buffer with random bytes. */
	public static void generateRandom(byte[] buffer) throws AuthException {
		if (buffer == null)
			throw new AuthException("buffer is null");
		// A zero-length buffer is left as it is.
		RANDOM.nextBytes(buffer);
	}

	/** AES/CBC with PKCS#5 padding and a zero IV, under the given wrap key (16, 24 or 32 bytes). */
	public static byte[] encryptwithWrapKey(byte[] wrapKey, byte[] data) throws AuthException {
		return wrapCipher(Cipher.ENCRYPT_MODE, wrapKey, data);
	}

	/** Reverses encryptwithWrapKey. */
	public static byte[] decryptwithWrapKey(byte[] wrapKey, byte[] data) throws AuthException {
		return wrapCipher(Cipher.DECRYPT_MODE, wrapKey, data);
	}

	/**
	 * The key length selects AES-128, 192 or 256; other lengths raise InvalidKeyException, and an
	 * empty key makes SecretKeySpec throw IllegalArgumentException. Both become AuthException.
	 * Encryption always adds 1 to 16 padding bytes, so 20 bytes become 32 and 32 become 48.
	 * Decryption fails when the input is not a multiple of 16 or the padding does not check out.
	 */
	private static byte[] wrapCipher(int mode, byte[] wrapKey, byte[] data) throws AuthException {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(wrapKey, "AES"), new IvParameterSpec(new byte[16]));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new AuthException(e.getMessage());
		}
	}

	/**
	 * KeyFactory takes only JCA specs, so the spongycastle curve is copied over as prime p,
	 * coefficients a and b, the affine generator, order n and cofactor h.
	 */
	private static ECParameterSpec toSpec(X9ECParameters curve) {
		EllipticCurve ellipticCurve = new EllipticCurve(
				new ECFieldFp(curve.getCurve().getField().getCharacteristic()),
				curve.getCurve().getA().toBigInteger(), curve.getCurve().getB().toBigInteger());
		ECPoint g = curve.getG().normalize();
		return new ECParameterSpec(ellipticCurve,
				new java.security.spec.ECPoint(g.getAffineXCoord().toBigInteger(), g.getAffineYCoord().toBigInteger()),
				curve.getN(), curve.getH().intValue());
	}
}
