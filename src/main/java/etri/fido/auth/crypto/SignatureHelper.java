/*
 * Each method pairs one signature algorithm with one signature encoding. For both EC curves,
 * verify is fed DER: Raw verifiers convert the signature with getDEREncodedSignature first, and
 * Raw signers convert sign's output with getRawSignature. RSA-PSS runs the other way: sign and
 * verify work on raw bytes, so the DER variants convert before verify or after sign. Keys arrive
 * as already parsed Java key objects.
 */
package etri.fido.auth.crypto;

import etri.fido.auth.common.AuthException;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Dispatches signing and verification to the per-algorithm signature classes,
 * converting between raw and DER-encoded signatures where needed.
 */
class SignatureHelper {
	/**
	 * The raw signature is rewrapped as DER, because Secp256r1Signature.verify only receives DER
	 * in this class.
	 */
	static boolean verifySecp256r1Raw(byte[] signedData,
			byte[] signature, PublicKey comprehendedPublicKey) throws AuthException{
		return Secp256r1Signature.verify(signedData, Secp256r1Signature.getDEREncodedSignature(signature), comprehendedPublicKey);
	}
	
	/**
	 * Opposite of the EC case: the DER input is unwrapped to raw, since both RSA verifiers give
	 * RsaPssSignature.verify raw bytes.
	 */
	static boolean verifyRsaPssDer(byte[] signedData,
			byte[] signature, PublicKey comprehendedPublicKey) throws AuthException{
		return RsaPssSignature.verify(signedData, RsaPssSignature.getRawSignature(signature), comprehendedPublicKey);
	}
	
	static byte[] signSecp256k1Raw(byte[] signedData,
			PrivateKey comprehendedPrivateKey) throws AuthException{
		// sign yields DER, which is converted to raw for the caller.
		return Secp256k1Signature.getRawSignature(Secp256k1Signature.sign(signedData, comprehendedPrivateKey));
	}
	
	static byte[] signRsaPssRaw(byte[] signedData,
			PrivateKey comprehendedPrivateKey) throws AuthException{
		// sign's output is returned unchanged, as RSA-PSS signing already produces the raw form.
		return RsaPssSignature.sign(signedData, comprehendedPrivateKey);
	}
	
	static byte[] signRsaPssDer(byte[] signedData,
			PrivateKey comprehendedPrivateKey) throws AuthException{
		return RsaPssSignature.getDEREncodedSignature(RsaPssSignature.sign(signedData, comprehendedPrivateKey));
	}
	
	static byte[] signSecp256k1Der(byte[] signedData,
			PrivateKey comprehendedPrivateKey) throws AuthException{
		return Secp256k1Signature.sign(signedData, comprehendedPrivateKey);
	}
	
	static boolean verifySecp256k1Raw(byte[] signedData,
			byte[] signature, PublicKey comprehendedPublicKey) throws AuthException{
		return Secp256k1Signature.verify(signedData, Secp256k1Signature.getDEREncodedSignature(signature), comprehendedPublicKey);
	}
	
	static boolean verifyRsaPssRaw(byte[] signedData,
			byte[] signature, PublicKey comprehendedPublicKey) throws AuthException{
		return RsaPssSignature.verify(signedData, signature, comprehendedPublicKey);
	}
	
	static boolean verifySecp256r1Der(byte[] signedData,
			byte[] signature, PublicKey comprehendedPublicKey) throws AuthException{
		return Secp256r1Signature.verify(signedData, signature, comprehendedPublicKey);
	}
	
	static boolean verifySecp256k1Der(byte[] signedData,
			byte[] signature, PublicKey comprehendedPublicKey) throws AuthException{
		return Secp256k1Signature.verify(signedData, signature, comprehendedPublicKey);
	}
	
	static byte[] signSecp256r1Raw(byte[] signedData,
			PrivateKey comprehendedPrivateKey) throws AuthException{
		return Secp256r1Signature.getRawSignature(Secp256r1Signature.sign(signedData, comprehendedPrivateKey));
	}
	
	static byte[] signSecp256r1Der(byte[] signedData,
			PrivateKey comprehendedPrivateKey) throws AuthException{
		return Secp256r1Signature.sign(signedData, comprehendedPrivateKey);
	}
}
