package etri.fido.auth.crypto;

import etri.fido.auth.common.AuthException;

/**
 * Validates an attestation certificate chain against trusted root certificates.
 */
public interface CertPathValidator {

	/**
	 * @param strRootCerts trusted root certificates, Base64 (standard alphabet) DER
	 * @param certChain    the chain to check, attestation certificate first (DER)
	 * @return true if a path from certChain[0] to one of the roots is found
	 */
	boolean validate(String[] strRootCerts, byte[][] certChain) throws AuthException;
}
