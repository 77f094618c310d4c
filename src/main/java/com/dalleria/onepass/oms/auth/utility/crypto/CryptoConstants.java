/*
 * Holds fixed byte blocks that the crypto classes copy into the structures they build and match
 * byte for byte when parsing, plus DER-encoded object identifiers. Each identifier keeps its tag
 * and length bytes, so it can be compared directly against encoded input with no decoding step.
 * Every field is a public static final array that all callers read.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

public class CryptoConstants {

	public static final byte[] emptyBlockX = { };
	public static final byte[] emptyBlockXa = { };
	public static final byte[] emptyBlockFa = { };
	public static final byte[] emptyBlockNa = { };
	public static final byte[] emptyBlockE = { };
	public static final byte[] emptyBlockD = { };
	public static final byte[] emptyBlockI = { };
	public static final byte[] emptyBlockIa = { };
	public static final byte[] emptyBlockO = { };
	public static final byte[] emptyBlockUa = { };
	public static final byte[] emptyBlockCa = { };
	public static final byte[] emptyBlockF = { };
	public static final byte[] emptyBlockG = { };
	public static final byte[] emptyBlockJ = { };
	public static final byte[] emptyBlockL = { };
	public static final byte[] emptyBlockS = { };
	/**
	 * CryptoEngine writes this between the issuer-and-serial block and the RSA output, and
	 * parseSecondField throws if it does not find it at that spot.
	 */
	public static final byte[] separatorMarker = { };
	public static final byte[] emptyBlockP = { };
	public static final byte[] emptyBlockC = { };
	public static final byte[] emptyBlockRa = { };
	public static final byte[] emptyBlockK = { };
	public static final byte[] emptyBlockVa = { };
	public static final byte[] emptyBlockQa = { };
	public static final byte[] emptyBlockU = { };
	public static final byte[] emptyBlockT = { };
	public static final byte[] emptyBlockGa = { };
	public static final byte[] emptyBlockHa = { };
	public static final byte[] emptyBlockWa = { };
	public static final byte[] emptyBlockN = { };
	public static final byte[] emptyBlockEa = { };
	public static final byte[] emptyBlockMa = { };
	public static final byte[] emptyBlockPa = { };
	public static final byte[] emptyBlockR = { };
	/**
	 * buildIvBlock writes this before the IV OCTET STRING, and readIdentifier requires it there.
	 */
	public static final byte[] headerPrefix = { };
	public static final byte[] emptyBlockW = { };
	public static final byte[] emptyBlockTa = { };
	public static final byte[] emptyBlockM = { };
	public static final byte[] emptyBlockB = { };
	public static final byte[] emptyBlockV = { };

	/**
	 * Opens the content block in buildKeyDigest and the encrypted block in buildAuthBlock, and
	 * parseBlockSequence throws when it is absent.
	 */
	public static final byte[] keyHeader = { };

	/**
	 * encryptPayload places this before the [0] envelope.
	 */
	public static final byte[] flagPrefix = { };
	/**
	 * wrapKeyBlock places this before the [0] block, and checkHeader requires it right after the
	 * outer SEQUENCE header given to unwrapResult.
	 */
	public static final byte[] ivPrefix = { };
	/**
	 * Copied after the SET header in buildHeaderY and into each block from buildTaggedBlock.
	 */
	public static final byte[] tagBytes = { };

	// DER object identifiers (tag, length, value) compared against the certificate and key encodings

	// X.509 extensions read by TlvDecoder
	public static final byte[] idOid = { 0x06, 0x03, 0x55, 0x1D, 0x0E };				// 2.5.29.14 subjectKeyIdentifier
	/**
	 * 0x06 marks an object identifier and 0x03 counts the value bytes that follow. 0x55 packs the
	 * first two arcs as 40 * 2 + 5 = 85, and 0x1D and 0x11 are arcs 29 and 17.
	 */
	public static final byte[] nameOid = { 0x06, 0x03, 0x55, 0x1D, 0x11 };				// 2.5.29.17 subjectAltName
	public static final byte[] signatureOid = { 0x06, 0x03, 0x55, 0x1D, 0x23 };			// 2.5.29.35 authorityKeyIdentifier
	public static final byte[] keyOid = { 0x06, 0x03, 0x55, 0x1D, 0x0F };				// 2.5.29.15 keyUsage
	public static final byte[] nonceOid = { 0x06, 0x09, 0x2B, 0x06, 0x01, 0x05, 0x05, 0x07, 0x30, 0x01, 0x02 };	// 1.3.6.1.5.5.7.48.1.2 id-pkix-ocsp-nonce
	/**
	 * An arc of 128 or more spans several bytes of seven bits each, with the high bit set on all
	 * but the last: 0x86 0x48 gives 6 * 128 + 72 = 840.
	 */
	public static final byte[] challengeOid = { 0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x09, 0x07 };	// 1.2.840.113549.1.9.7 challengePassword
	public static final byte[] sessionIdOid = { 0x06, 0x0A, 0x60, (byte) 0x86, 0x48, 0x01, (byte) 0x86, (byte) 0xF8, 0x45, 0x01, 0x09, 0x07 };	// 2.16.840.1.113733.1.9.7 transactionID
	public static final byte[] tokenOid = { 0x06, 0x0B, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x09, 0x10, 0x02, 0x0E };	// 1.2.840.113549.1.9.16.2.14 timeStampToken

	// Name attributes read by TlvBlock
	public static final byte[] trailerOid = { 0x06, 0x03, 0x55, 0x04, 0x06 };			// 2.5.4.6 countryName
	public static final byte[] extraOid = { 0x06, 0x03, 0x55, 0x04, 0x0A };				// 2.5.4.10 organizationName
	public static final byte[] itemOid = { 0x06, 0x03, 0x55, 0x04, 0x0B };				// 2.5.4.11 organizationalUnitName
	public static final byte[] blockSignatureOid = { 0x06, 0x03, 0x55, 0x04, 0x03 };	// 2.5.4.3 commonName

	// Password based encryption of the private key, read and written by CmsEnvelope
	public static final byte[] schemeAlgorithmOid = { 0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x05, 0x0D };	// 1.2.840.113549.1.5.13 PBES2
	public static final byte[] keyDerivationOid = { 0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x05, 0x0C };		// 1.2.840.113549.1.5.12 PBKDF2
	public static final byte[] defaultAlgorithmOid = { 0x06, 0x08, 0x2A, (byte) 0x83, 0x1A, (byte) 0x8C, (byte) 0x9A, 0x44, 0x01, 0x0F };		// 1.2.410.200004.1.15 pbeWithSHA1AndSEED-CBC

}
