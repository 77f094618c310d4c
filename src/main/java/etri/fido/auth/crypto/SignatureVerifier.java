/*
 * Verifies FIDO UAF assertion signatures, picking algorithm and encoding by a registry code and
 * handing the cryptographic check to SignatureHelper. The authentication overload takes the stored
 * public key and both algorithm codes from the caller and checks the assertion's signed data. The
 * registration overload reads everything from the assertion itself and checks its KRD bytes. Both
 * switch over the same six codes, and any other code ends in an AuthException.
 */
package etri.fido.auth.crypto;

import com.priretec.fido.uaf.auth.assertion.AuthAssertion;
import com.priretec.fido.uaf.auth.assertion.RegAssertion;
import etri.fido.auth.common.AuthException;
import etri.fido.common.Registry;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

public class SignatureVerifier {
		
	public static boolean verifySignature(AuthAssertion assertion,
			byte[] publicKey, 
			short pubKeyAlgAndEncoding,
			short sigAlgAndEncoding) throws AuthException{
		byte[] signedData = assertion.getSignedData();
		byte[] signature = assertion.getSignature();
		
		// The key is parsed before the algorithm code is examined, so parsing runs even for codes
		// the switch will reject.
		PublicKey comprehendedPublicKey = CryptoHelper.getPublicKeyfromBytes(
				publicKey, 
				pubKeyAlgAndEncoding, 
				sigAlgAndEncoding);
		switch (sigAlgAndEncoding) {
		case Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_Raw:
			return SignatureHelper.verifySecp256r1Raw(signedData,
					signature, 
					comprehendedPublicKey);
		case Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_DER:
			return SignatureHelper.verifySecp256r1Der(signedData,
					signature, 
					comprehendedPublicKey);
		case Registry.UAF_Alg_Sign_RSASSA_PSS_SHA256_Raw:
			return SignatureHelper.verifyRsaPssRaw(signedData,
					signature, 
					comprehendedPublicKey);
		case Registry.UAF_Alg_Sign_RSASSA_PSS_SHA256_DER:
			return SignatureHelper.verifyRsaPssDer(signedData,
					signature, 
					comprehendedPublicKey);
		case Registry.UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_Raw:
			return SignatureHelper.verifySecp256k1Raw(signedData,
					signature, 
					comprehendedPublicKey);
		case Registry.UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_DER:
			return SignatureHelper.verifySecp256k1Der(signedData,
					signature, 
					comprehendedPublicKey);

		default:
			// An unlisted code throws instead of returning false, so callers can tell an
			// unsupported algorithm from a signature that does not match.
			throw new AuthException(unscramble(""));
		}
	}
	
	public static boolean verifySignature(RegAssertion assertion) throws AuthException{
		PublicKey comprehendedPublicKey;
		// For full basic attestation the key comes from certificates[0], the attestation
		// certificate, and the assertion's own public key is not used; an empty array passes the
		// null check and fails at index 0.
		if(assertion.isAttestationBasicFull()){
			byte[][] certificates = assertion.getCertificates();
			if(certificates == null) throw new AuthException();
			byte[] attestCert = certificates[0];
			X509Certificate cert = CryptoHelper.getX509Certificate(attestCert);
			comprehendedPublicKey = cert.getPublicKey();
		}	else {	
			comprehendedPublicKey = CryptoHelper.getPublicKeyfromBytes(assertion.getPublicKey(), 
					assertion.getPublicKeyAlgAndEncoding(), assertion.getSignatureAlgAndEncoding());
		}
		// The registration signature covers the KRD bytes, not the separate signed data used by
		// the authentication overload.
		byte[] signedData = assertion.getKRD();
		byte[] signature = assertion.getSignature();
		
		switch (assertion.getSignatureAlgAndEncoding()) {
		case Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_Raw:
			return SignatureHelper.verifySecp256r1Raw(signedData,
					signature, 
					comprehendedPublicKey);
		case Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_DER:
			return SignatureHelper.verifySecp256r1Der(signedData,
					signature, 
					comprehendedPublicKey);
		case Registry.UAF_Alg_Sign_RSASSA_PSS_SHA256_Raw:
			return SignatureHelper.verifyRsaPssRaw(signedData,
					signature, 
					comprehendedPublicKey);
		case Registry.UAF_Alg_Sign_RSASSA_PSS_SHA256_DER:
			return SignatureHelper.verifyRsaPssDer(signedData,
					signature, 
					comprehendedPublicKey);
		case Registry.UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_Raw:
			return SignatureHelper.verifySecp256k1Raw(signedData,
					signature, 
					comprehendedPublicKey);
		case Registry.UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_DER:
			return SignatureHelper.verifySecp256k1Der(signedData,
					signature, 
					comprehendedPublicKey);

		default:
			throw new AuthException(unscramble(""));
		}
	}
	
	// Decodes a string by XOR-ing characters from the end, alternating keys 0x1C and 0x68
	public static String unscramble(String encoded){
		// Walking backward in steps of two makes a character's key depend on its distance from the
		// end, not its index: with length 4, indexes 3 and 1 use 0x1C and 2 and 0 use 0x68; with
		// length 3, indexes 2 and 0 use 0x1C and 1 uses 0x68.
		int length = encoded.length();
		char[] decoded = new char[length];
		for (int i = length - 1; i >= 0; i -= 2) {		
			decoded[i] = (char) (encoded.charAt(i) ^ 0x1C);
			// For odd lengths the last pass reaches index 0, and this break stops it from writing
			// index -1.
			if (i - 1 < 0) break;
			decoded[i - 1] = (char) (encoded.charAt(i - 1) ^ 0x68);
		}
		return new String(decoded);
	}
}
