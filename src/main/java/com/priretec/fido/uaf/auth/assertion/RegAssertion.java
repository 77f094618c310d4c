/*
 * Holds the fields of a registration assertion through plain getters and setters, with no checks
 * or copying. The getters expose the key, certificate, signature and KRD data. authenticationMode,
 * authenticatorVersion, finalChallenge, regCounter and signCounter have only setters, so inside
 * this class they are read only by toString(). toString() builds a single labelled dump of every
 * field.
 */
package com.priretec.fido.uaf.auth.assertion;

import com.priretec.fido.uaf.exception.InvalidException;
import com.dalleria.onepass.client.OPRegister;

import java.util.Arrays;

public class RegAssertion {
	private byte[] AAID;
	/**
	 * This is a primitive boolean, so it reads false until the setter is called. The other fields
	 * are object types and stay null until set.
	 */
	private boolean attestationBasicFull;
	private Byte authenticationMode;
	private Short authenticatorVersion;
	/**
	 * Holds one byte array per certificate. toString() prints this outer array with
	 * Arrays.toString, so each inner array appears as its default object string rather than as its
	 * bytes.
	 */
	private byte[][] certificates;
	private byte[] finalChallenge;
	private byte[] keyId;
	private byte[] kRD;
	private byte[] publicKey;
	private Short publicKeyAlgAndEncoding;
	private Integer regCounter;
	private Integer signCounter;
	private byte[] signature;
	private Short signatureAlgAndEncoding;

	public byte[] getAAID() {
		return AAID;
	}

	public void setAAID(byte[] aAID) {
		this.AAID = aAID;
	}

	public byte[] getKeyId() {
		return keyId;
	}

	public boolean isAttestationBasicFull() {
		return attestationBasicFull;
	}

	public byte[][] getCertificates() {
		return certificates;
	}

	public byte[] getKRD() {
		return kRD;
	}

	public byte[] getPublicKey() {
		return publicKey;
	}

	public Short getPublicKeyAlgAndEncoding() {
		return publicKeyAlgAndEncoding;
	}

	public byte[] getSignature() {
		return signature;
	}

	public Short getSignatureAlgAndEncoding() {
		return signatureAlgAndEncoding;
	}

	public void setAttestationBasicFull(boolean attestationBasicFull) {
		this.attestationBasicFull = attestationBasicFull;
	}

	public void setAuthenticationMode(Byte authenticationMode) {
		this.authenticationMode = authenticationMode;
	}

	public void setAuthenticatorVersion(Short authenticatorVersion) {
		this.authenticatorVersion = authenticatorVersion;
	}

	public void setCertificates(byte[][] certificates) {
		this.certificates = certificates;
	}

	public void setFinalChallenge(byte[] finalChallenge) {
		this.finalChallenge = finalChallenge;
	}

	public void setKeyId(byte[] keyId) {
		this.keyId = keyId;
	}

	public void setKRD(byte[] kRD) {
		this.kRD = kRD;
	}

	public void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}

	public void setPublicKeyAlgAndEncoding(Short publicKeyAlgAndEncoding) {
		this.publicKeyAlgAndEncoding = publicKeyAlgAndEncoding;
	}

	public void setRegCounter(Integer regCounter) {
		this.regCounter = regCounter;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	public void setSignatureAlgAndEncoding(Short signatureAlgAndEncoding) {
		this.signatureAlgAndEncoding = signatureAlgAndEncoding;
	}

	public void setSignCounter(Integer signCounter) {
		this.signCounter = signCounter;
	}

	@Override
	public String toString() {
		// The builder alternates labels from OPRegister.decodeLiteral and
		// InvalidException.decodeText with field values. insert(0, ...) on the empty builder has
		// the same effect as append. The byte arrays are printed with Arrays.toString, which
		// writes "null" for an unset array, and a boxed field that was never set also appends as
		// "null". The string therefore builds without error on a partly filled assertion.
		return new StringBuilder().insert(0, OPRegister.decodeLiteral(""))
				.append(Arrays.toString(AAID))
				.append(InvalidException.decodeText("")).append(authenticatorVersion)
				.append(OPRegister.decodeLiteral("")).append(authenticationMode).append(InvalidException.decodeText(""))
				.append(signatureAlgAndEncoding).append(OPRegister.decodeLiteral(""))
				.append(publicKeyAlgAndEncoding).append(InvalidException.decodeText(""))
				.append(Arrays.toString(finalChallenge)).append(OPRegister.decodeLiteral(""))
				.append(Arrays.toString(keyId)).append(InvalidException.decodeText("")).append(signCounter)
				.append(OPRegister.decodeLiteral("")).append(regCounter).append(InvalidException.decodeText(""))
				.append(Arrays.toString(publicKey)).append(OPRegister.decodeLiteral("")).append(attestationBasicFull)
				.append(InvalidException.decodeText("")).append(Arrays.toString(signature))
				.append(OPRegister.decodeLiteral("")).append(Arrays.toString(certificates))
				.append(InvalidException.decodeText("")).append(Arrays.toString(kRD))
				.append(OPRegister.decodeLiteral("")).toString();
	}
}
