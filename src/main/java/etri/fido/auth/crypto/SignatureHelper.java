package etri.fido.auth.crypto;

import etri.fido.auth.common.AuthException;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Dispatches signing and verification to the per-algorithm signature classes,
 * converting between raw and DER-encoded signatures where needed.
 */
class SignatureHelper {
	static boolean verifyEcdsaDer(byte[] signedData,
			byte[] signature, PublicKey comprehendedPublicKey) throws AuthException{
		return Secp256r1Signature.verify(signedData, Secp256r1Signature.getDEREncodedSignature(signature), comprehendedPublicKey);
	}
	
	static boolean verifyRaw(byte[] signedData,
			byte[] signature, PublicKey comprehendedPublicKey) throws AuthException{
		return RsaPssSignature.verify(signedData, RsaPssSignature.getRawSignature(signature), comprehendedPublicKey);
	}
	
	static byte[] signRaw(byte[] signedData,
			PrivateKey comprehendedPrivateKey) throws AuthException{
		return Secp256k1Signature.getRawSignature(Secp256k1Signature.sign(signedData, comprehendedPrivateKey));
	}
	
	static byte[] signPlain(byte[] signedData,
			PrivateKey comprehendedPrivateKey) throws AuthException{
		return RsaPssSignature.sign(signedData, comprehendedPrivateKey);
	}
	
	static byte[] signDer(byte[] signedData,
			PrivateKey comprehendedPrivateKey) throws AuthException{
		return RsaPssSignature.getDEREncodedSignature(RsaPssSignature.sign(signedData, comprehendedPrivateKey));
	}
	
	static byte[] signStandard(byte[] signedData,
			PrivateKey comprehendedPrivateKey) throws AuthException{
		return Secp256k1Signature.sign(signedData, comprehendedPrivateKey);
	}
	
	static boolean verifyDer(byte[] signedData,
			byte[] signature, PublicKey comprehendedPublicKey) throws AuthException{
		return Secp256k1Signature.verify(signedData, Secp256k1Signature.getDEREncodedSignature(signature), comprehendedPublicKey);
	}
	
	static boolean verifyPlain(byte[] signedData,
			byte[] signature, PublicKey comprehendedPublicKey) throws AuthException{
		return RsaPssSignature.verify(signedData, signature, comprehendedPublicKey);
	}
	
	static boolean verifyEcdsa(byte[] signedData,
			byte[] signature, PublicKey comprehendedPublicKey) throws AuthException{
		return Secp256r1Signature.verify(signedData, signature, comprehendedPublicKey);
	}
	
	static boolean verifyStandard(byte[] signedData,
			byte[] signature, PublicKey comprehendedPublicKey) throws AuthException{
		return Secp256k1Signature.verify(signedData, signature, comprehendedPublicKey);
	}
	
	static byte[] signEcdsaRaw(byte[] signedData,
			PrivateKey comprehendedPrivateKey) throws AuthException{
		return Secp256r1Signature.getRawSignature(Secp256r1Signature.sign(signedData, comprehendedPrivateKey));
	}
	
	static byte[] signEcdsa(byte[] signedData,
			PrivateKey comprehendedPrivateKey) throws AuthException{
		return Secp256r1Signature.sign(signedData, comprehendedPrivateKey);
	}
}
