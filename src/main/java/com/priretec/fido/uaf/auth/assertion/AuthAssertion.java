/*
 * Holds the fields of an authentication assertion, filled through setters, and turns them back
 * into bytes. encode() writes an outer assertion tag and length, then copies signedData unchanged,
 * then adds a signature tag, length and value. calcTLVSize() gives the buffer size that encode()
 * fills. equal() compares only signedData and signature, so the other fields play no part in
 * equality or encoding.
 */
package com.priretec.fido.uaf.auth.assertion;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.TLVHelper;
import etri.fido.common.Registry;

import java.util.Arrays;

public class AuthAssertion {
	private  byte[] AAID;
	private Byte authenticationMode;
	private Short authenticatorVersion;
	private byte[] authnrNonce;
	private byte[] finalChallenge;
	private byte[] keyId;
	private Integer signCounter;
	private byte[] signature;
	private Short signatureAlgAndEncoding;
	private byte[] signedData;
	private byte[] trContentHash;

	public void setAAID(byte[] aAID) {
		this.AAID = aAID;
	}

	public Byte getAuthenticationMode() {
		return authenticationMode;
	}

	public void setAuthenticationMode(Byte authenticationMode) {
		this.authenticationMode = authenticationMode;
	}

	public void setAuthenticatorVersion(Short authenticatorVersion) {
		this.authenticatorVersion = authenticatorVersion;
	}

	public void setAuthnrNonce(byte[] authnrNonce) {
		this.authnrNonce = authnrNonce;
	}

	public void setFinalChallenge(byte[] finalChallenge) {
		this.finalChallenge = finalChallenge;
	}

	public void setKeyId(byte[] keyId) {
		this.keyId = keyId;
	}

	public void setSignCounter(Integer signCounter) {
		this.signCounter = signCounter;
	}

	public byte[] getSignature() {
		return signature;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	public void setSignatureAlgAndEncoding(Short signatureAlgAndEncoding) {
		this.signatureAlgAndEncoding = signatureAlgAndEncoding;
	}

	/** The whole signed-data TLV (tag and length included), as the signature covers it. */
	public byte[] getSignedData() {
		return signedData;
	}

	public void setSignedData(byte[] signedData) {
		this.signedData = signedData;
	}

	public byte[] getTrContentHash() {
		return trContentHash;
	}

	public void setTrContentHash(byte[] trContentHash) {
		this.trContentHash = trContentHash;
	}

	/** Size of the encoded assertion TLV: signed data TLV followed by the signature TLV. */
	public int calcTLVSize() {
		// Each header is 4 bytes: a 2-byte tag, then a 2-byte length written at offset + 2. For
		// example, 100 bytes of signedData and a 64-byte signature give 4 + 100 + 4 + 64 = 172. A
		// null signedData or signature throws NullPointerException here, which is why encode()
		// checks both first.
		return 4 + signedData.length + 4 + signature.length;
	}

	/** Encodes the assertion back to its TLV form (TAG_UAFV1_AUTH_ASSERTION). */
	public byte[] encode() throws AuthException {
		if (signedData == null || signature == null)
			throw new AuthException("signed data or signature is null");

		byte[] ret = new byte[calcTLVSize()];
		int offset = 0;
		TLVHelper.setTag(Registry.Tag_UAFV1_Auth_Assertion, ret, offset);
		// The outer length leaves out its own 4-byte header, so the example gives 172 - 4 = 168.
		TLVHelper.setLength((short) (ret.length - 4), ret, offset + 2);
		offset += 4;
		// signedData is copied with no new header, because it already carries its own tag and
		// length.
		TLVHelper.setValue(signedData, ret, offset);
		offset += signedData.length;
		TLVHelper.setTag(Registry.Tag_Signature, ret, offset);
		TLVHelper.setLength((short) signature.length, ret, offset + 2);
		offset += 4;
		TLVHelper.setValue(signature, ret, offset);
		return ret;
	}

	/** Same assertion: the signed data (which holds every other field) and the signature match. */
	public boolean equal(AuthAssertion other) {
		if (other == null)
			return false;
		// Arrays.equals treats two null arrays as equal, so two assertions with neither field set
		// compare as the same.
		return Arrays.equals(signedData, other.signedData) && Arrays.equals(signature, other.signature);
	}
}
