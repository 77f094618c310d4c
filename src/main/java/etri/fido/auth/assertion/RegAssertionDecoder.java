/*
 * Parses a UAF registration assertion held as nested tag-length-value elements in a byte buffer
 * into a RegAssertion, and checks its structure. The public decode(byte[]) checks the outer tag,
 * resets the seenTags table, then walks the top-level children with the private decode. The
 * private decode dispatches each element to a handler by its tag; composite handlers call decode
 * again for their children with their own tag as parentTag, so leaf handlers can reject an element
 * found under the wrong parent. Every handler rejects a second copy through seenTags, records
 * itself and returns the bytes it used, which the caller subtracts from the enclosing length.
 * After parsing, verifyTagTable checks that the required elements are present and that the
 * attestation form matches whether certificates appeared.
 */
package etri.fido.auth.assertion;

import com.priretec.fido.uaf.auth.assertion.RegAssertion;
import com.priretec.fido.uaf.auth.common.Tags;
import etri.fido.auth.common.AuthException;
import etri.fido.auth.crypto.SignatureVerifier;
import etri.fido.auth.utility.TLVHelper;
import etri.fido.common.Registry;

import java.util.ArrayList;
import java.util.Hashtable;

public class RegAssertionDecoder {

	/**
	 * Maps each tracked tag to whether it has been decoded in the current buffer; it is what makes
	 * each element once-only and what verifyTagTable inspects. decode(byte[]) replaces it on every
	 * call, so one instance decodes one buffer at a time.
	 */
	private Hashtable<Short, Boolean> seenTags;

	/**
	 * Decodes the one element whose four-byte header starts at offset and returns its full size,
	 * header included. parentTag is the tag of the enclosing element and is handed on for the
	 * handlers' nesting checks. The first check makes sure the header itself lies inside data.
	 */
	private int decode(RegAssertion assertion, byte[] data, int offset, short parentTag) throws AuthException {

		if (offset < 0 || offset > data.length - 4)
			throw new AuthException(SignatureVerifier.unscramble(""));

		short tag = TLVHelper.getTag(data, offset);
		// Composite tags hold nested elements and go to handlers that recurse; the else branch
		// handles leaf elements.
		if (Tags.isCompositeTag(tag)) {
			switch (tag) {
			case Tags.TAG_KEY_REG_DATA:
				return decodeKRD(assertion, data, offset, parentTag);

			case Tags.TAG_ATTESTATION_BASIC_FULL:
				return decodeAttestationFull(assertion, data, offset, parentTag);

			case Tags.TAG_ATTESTATION_BASIC_SURROGATE:
				return decodeAttestationSurrogate(assertion, data, offset, parentTag);

			// composite tag that is rejected outright
			case Registry.Tag_Critical_Extension:
				throw new AuthException(SignatureVerifier.unscramble(""));

			// composite tag that is skipped together with its contents
			case Registry.Tag_Non_Critical_Extension:
				// Only the length is read; the contents are not parsed and no seenTags entry is
				// set, so several of these may appear.
				return readLength(data, offset) + 4;

			// An unrecognized tag is skipped whole unless Tags.isCritical reports it critical, in
			// which case decodeUnknownTag throws.
			default:
				return decodeUnknownTag(tag, (short) readLength(data, offset));
			}
		} else {
			switch (tag) {
			case Tags.KEYID_TAG:
				return decodeKeyId(assertion, data, offset, parentTag);

			case Tags.FINAL_CHALLENGE_TAG:
				return decodeFinal_Challenge(assertion, data, offset, parentTag);

			case Tags.AAID_TAG:
				return decodeAAID(assertion, data, offset, parentTag);

			case Tags.ASSERTION_INFO_TAG:
				return decodeAssertion_Info(assertion, data, offset, parentTag);

			case Tags.COUNTERS_TAG:
				return decodeCounters(assertion, data, offset, parentTag);

			case Tags.PUB_KEY_TAG:
				return decodePub_Key(assertion, data, offset, parentTag);

			case Tags.SIGNATURE_TAG:
				return decodeSignature(assertion, data, offset, parentTag);

			case Tags.CERTIFICATES_TAG:
				return decodeCertificates(assertion, data, offset, parentTag);

			default:
				return decodeUnknownTag(tag, (short) readLength(data, offset));
			}
		}
	}

	/**
	 * The buffer must hold at least a four-byte header and start with the top-level registration
	 * assertion tag, else AuthException is thrown. A RegAssertion is returned only after
	 * verifyTagTable passes.
	 */
	public RegAssertion decode(byte[] data) throws AuthException {

		RegAssertion assertion = new RegAssertion();

		if (data == null || data.length < 4 || TLVHelper.getTag(data, 0) != Tags.TAG_UAFV1_REG_ASSERTION)
			throw new AuthException(SignatureVerifier.unscramble(""));

		initTagTable();

		int index = 4;
		int size = 0;

		// totSize is the outer element's declared value length; readLength already guarantees that
		// it fits in data after the header.
		int totSize = readLength(data, 0);

		// Each child's size is subtracted until nothing remains. Example: outer length 100 with
		// children of 60 and 40 bytes leaves 0 and the loop ends; if the second child were 50
		// bytes, totSize becomes -10 and the check below throws. The do-while decodes at least one
		// child, so a zero length still makes decode read a header at index 4, which throws if
		// data ends there.
		do {
			size = decode(assertion, data, index, Tags.TAG_UAFV1_REG_ASSERTION);

			index += size;
			totSize -= size;

		} while (totSize > 0);

		if (totSize != 0)
			throw new AuthException(SignatureVerifier.unscramble(""));

		try {
			verifyTagTable();
		} catch (AuthException e) {
			throw e;
		}

		return assertion;
	}

	/**
	 * Accepted once and only inside key registration data; the value must be exactly 9 bytes,
	 * which are copied into the assertion.
	 */
	private int decodeAAID(RegAssertion assertion, byte[] data, int offset, short parentTag)
			throws AuthException {
		if (seenTags.get(Tags.AAID_TAG))
			throw new AuthException(SignatureVerifier.unscramble(""));

		if (parentTag != Tags.TAG_KEY_REG_DATA)
			throw new AuthException(SignatureVerifier.unscramble(""));

		int length = readLength(data, offset);

		if (length != 9)
			throw new AuthException(SignatureVerifier.unscramble(""));

		assertion.setAAID(TLVHelper.getValue(data, offset + 4, length));

		seenTags.put(Tags.AAID_TAG, true);

		return (length + 4);
	}

	private int decodeAssertion_Info(RegAssertion assertion, byte[] data, int offset, short parentTag)
			throws AuthException {
		if (seenTags.get(Tags.ASSERTION_INFO_TAG))
			throw new AuthException(SignatureVerifier.unscramble(""));

		if (parentTag != Tags.TAG_KEY_REG_DATA)
			throw new AuthException(SignatureVerifier.unscramble(""));

		int length = readLength(data, offset);

		// The 7 value bytes are laid out as 2 + 1 + 2 + 2: authenticator version, authentication
		// mode, signature algorithm and encoding, public key algorithm and encoding, read at value
		// offsets 0, 2, 3 and 5.
		if (length != 7)
			throw new AuthException(SignatureVerifier.unscramble(""));

		int tmpOffset = offset + 4;

		assertion.setAuthenticatorVersion(TLVHelper.getShortValue(data, tmpOffset));
		assertion.setAuthenticationMode(data[tmpOffset + 2]);
		assertion.setSignatureAlgAndEncoding(TLVHelper.getShortValue(data, tmpOffset + 3));
		assertion.setPublicKeyAlgAndEncoding(TLVHelper.getShortValue(data, tmpOffset + 5));

		seenTags.put(Tags.ASSERTION_INFO_TAG, true);

		return (length + 4);
	}

	/**
	 * Full basic attestation is allowed only at the top level and excludes surrogate attestation;
	 * the exclusion is checked here and in decodeAttestationSurrogate, whichever comes second. Its
	 * children are decoded with TAG_ATTESTATION_BASIC_FULL as parent, which is what lets
	 * decodeSignature and decodeCertificates accept them, and the running-total loop makes them
	 * fill the declared length exactly.
	 */
	private int decodeAttestationFull(RegAssertion assertion, byte[] data, int offset, short parentTag)
			throws AuthException {
		if (seenTags.get(Tags.TAG_ATTESTATION_BASIC_SURROGATE))
			throw new AuthException(SignatureVerifier.unscramble(""));

		if (seenTags.get(Tags.TAG_ATTESTATION_BASIC_FULL))
			throw new AuthException(SignatureVerifier.unscramble(""));

		if (parentTag != Tags.TAG_UAFV1_REG_ASSERTION)
			throw new AuthException(SignatureVerifier.unscramble(""));

		int fullLength = readLength(data, offset);
		int tmpOffset = offset + 4;

		int totSize = (int) fullLength;
		int size = 0;

		do {
			size = decode(assertion, data, tmpOffset, Tags.TAG_ATTESTATION_BASIC_FULL);

			tmpOffset += size;
			totSize -= size;

		} while (totSize > 0);

		if (totSize != 0)
			throw new AuthException(SignatureVerifier.unscramble(""));

		assertion.setAttestationBasicFull(true);

		seenTags.put(Tags.TAG_ATTESTATION_BASIC_FULL, true);

		return (fullLength + 4);
	}

	/**
	 * Mirrors decodeAttestationFull, but children get TAG_ATTESTATION_BASIC_SURROGATE as parent,
	 * so decodeCertificates rejects certificates here, and the assertion is marked as not full
	 * attestation.
	 */
	private int decodeAttestationSurrogate(RegAssertion assertion, byte[] data, int offset, short parentTag)
			throws AuthException {
		if (seenTags.get(Tags.TAG_ATTESTATION_BASIC_FULL))
			throw new AuthException(SignatureVerifier.unscramble(""));

		if (seenTags.get(Tags.TAG_ATTESTATION_BASIC_SURROGATE))
			throw new AuthException(SignatureVerifier.unscramble(""));

		if (parentTag != Tags.TAG_UAFV1_REG_ASSERTION)
			throw new AuthException(SignatureVerifier.unscramble(""));

		int fullLength = readLength(data, offset);
		int tmpOffset = offset + 4;

		int totSize = (int) fullLength;
		int size = 0;

		do {
			size = decode(assertion, data, tmpOffset, Tags.TAG_ATTESTATION_BASIC_SURROGATE);

			tmpOffset += size;
			totSize -= size;

		} while (totSize > 0);

		if (totSize != 0)
			throw new AuthException(SignatureVerifier.unscramble(""));

		assertion.setAttestationBasicFull(false);

		seenTags.put(Tags.TAG_ATTESTATION_BASIC_SURROGATE, true);

		return (fullLength + 4);
	}

	/**
	 * Consumes a run of consecutive certificate elements in one call, so the CERTIFICATES_TAG
	 * entry is set once for the whole run. Each value is copied in order and the returned size is
	 * the sum of the full element sizes; for certificates of 300 and 200 bytes this is 304 + 204 =
	 * 508.
	 */
	private int decodeCertificates(RegAssertion assertion, byte[] data, int offset, short parentTag)
			throws AuthException {
		if (seenTags.get(Tags.CERTIFICATES_TAG))
			throw new AuthException(SignatureVerifier.unscramble(""));

		if (parentTag != Tags.TAG_ATTESTATION_BASIC_FULL)
			throw new AuthException(SignatureVerifier.unscramble(""));

		ArrayList<byte[]> tmpCerts = new ArrayList<byte[]>();
		byte[][] certs = null;

		int totalSize = 0;
		int tmpSize;
		int idx = 0;

		do {
			tmpSize = readLength(data, offset);
			tmpCerts.add(TLVHelper.getValue(data, offset + 4, tmpSize));

			idx++;
			tmpSize += 4;

			totalSize += tmpSize;
			offset += tmpSize;

		} while (data.length - offset >= 4 && TLVHelper.getTag(data, offset) == Tags.CERTIFICATES_TAG);

		// idx counts the elements added, so the array has exactly as many slots as tmpCerts and
		// toArray fills it in place.
		certs = new byte[idx][];
		tmpCerts.toArray(certs);
		assertion.setCertificates(certs);

		seenTags.put(Tags.CERTIFICATES_TAG, true);

		return totalSize;

	}

	private int decodeCounters(RegAssertion assertion, byte[] data, int offset, short parentTag) throws AuthException {
		if (seenTags.get(Tags.COUNTERS_TAG))
			throw new AuthException(SignatureVerifier.unscramble(""));

		if (parentTag != Tags.TAG_KEY_REG_DATA)
			throw new AuthException(SignatureVerifier.unscramble(""));

		int length = readLength(data, offset);

		// The 8 value bytes are two four-byte integers: the sign counter at the start of the value
		// and the registration counter right after it.
		if (length != 8)
			throw new AuthException(SignatureVerifier.unscramble(""));

		assertion.setSignCounter(TLVHelper.getIntValue(data, offset + 4));
		assertion.setRegCounter(TLVHelper.getIntValue(data, offset + 8));

		seenTags.put(Tags.COUNTERS_TAG, true);

		return (length + 4);
	}

	/**
	 * Key ID, final challenge and public key accept any length that readLength allows, zero
	 * included; only the once-only and parent checks apply.
	 */
	private int decodeKeyId(RegAssertion assertion, byte[] data, int offset, short parentTag) throws AuthException {
		if (seenTags.get(Tags.KEYID_TAG))
			throw new AuthException(SignatureVerifier.unscramble(""));

		if (parentTag != Tags.TAG_KEY_REG_DATA)
			throw new AuthException(SignatureVerifier.unscramble(""));

		int length = readLength(data, offset);

		assertion.setKeyId(TLVHelper.getValue(data, offset + 4, length));

		seenTags.put(Tags.KEYID_TAG, true);

		return (length + 4);
	}

	private int decodeFinal_Challenge(RegAssertion assertion, byte[] data, int offset, short parentTag)
			throws AuthException {
		if (seenTags.get(Tags.FINAL_CHALLENGE_TAG))
			throw new AuthException(SignatureVerifier.unscramble(""));

		if (parentTag != Tags.TAG_KEY_REG_DATA)
			throw new AuthException(SignatureVerifier.unscramble(""));

		int length = readLength(data, offset);

		assertion.setFinalChallenge(TLVHelper.getValue(data, offset + 4, length));

		seenTags.put(Tags.FINAL_CHALLENGE_TAG, true);

		return (length + 4);
	}

	/**
	 * Key registration data sits at the top level; its AAID, assertion info, final challenge, key
	 * ID, counters and public key children each reject any other parent.
	 */
	private int decodeKRD(RegAssertion assertion, byte[] data, int offset, short parentTag) throws AuthException {
		if (seenTags.get(Tags.TAG_KEY_REG_DATA))
			throw new AuthException(SignatureVerifier.unscramble(""));

		if (parentTag != Tags.TAG_UAFV1_REG_ASSERTION)
			throw new AuthException(SignatureVerifier.unscramble(""));

		int fullLength = readLength(data, offset);
		int tmpOffset = offset + 4;

		int totSize = (int) fullLength;
		int size = 0;

		do {
			size = decode(assertion, data, tmpOffset, Tags.TAG_KEY_REG_DATA);

			tmpOffset += size;
			totSize -= size;

		} while (totSize > 0);

		if (totSize != 0)
			throw new AuthException(SignatureVerifier.unscramble(""));

		seenTags.put(Tags.TAG_KEY_REG_DATA, true);

		// setKRD receives the whole element from offset, header included, so fullLength is widened
		// by 4 first; the same value is the size returned to the caller.
		fullLength += 4;

		assertion.setKRD(TLVHelper.getValue(data, offset, fullLength));

		return fullLength;
	}

	private int decodePub_Key(RegAssertion assertion, byte[] data, int offset, short parentTag) throws AuthException {
		if (seenTags.get(Tags.PUB_KEY_TAG))
			throw new AuthException(SignatureVerifier.unscramble(""));

		if (parentTag != Tags.TAG_KEY_REG_DATA)
			throw new AuthException(SignatureVerifier.unscramble(""));

		int length = readLength(data, offset);

		assertion.setPublicKey(TLVHelper.getValue(data, offset + 4, length));

		seenTags.put(Tags.PUB_KEY_TAG, true);

		return (length + 4);
	}

	/**
	 * The signature is accepted under either attestation form, but only once.
	 */
	private int decodeSignature(RegAssertion assertion, byte[] data, int offset, short parentTag)
			throws AuthException {
		if (seenTags.get(Tags.SIGNATURE_TAG))
			throw new AuthException(SignatureVerifier.unscramble(""));

		if (parentTag != Tags.TAG_ATTESTATION_BASIC_FULL && parentTag != Tags.TAG_ATTESTATION_BASIC_SURROGATE)
			throw new AuthException(SignatureVerifier.unscramble(""));

		int length = readLength(data, offset);

		assertion.setSignature(TLVHelper.getValue(data, offset + 4, length));

		seenTags.put(Tags.SIGNATURE_TAG, true);

		return (length + 4);
	}

	/**
	 * Returns the header plus the given length, so an unknown non-critical element is passed over
	 * without reading its value.
	 */
	private int decodeUnknownTag(short tag, short length) throws AuthException {
		if (Tags.isCritical(tag))
			throw new AuthException(SignatureVerifier.unscramble("") + tag + SignatureVerifier.unscramble(""));

		return length + 4;
	}

	/**
	 * Reads the length stored at offset + 2 after checking that the four-byte header lies inside
	 * data, then checks that the value fits in the rest of the buffer. Example: with 20 bytes of
	 * data and offset 4, the length may be at most 12.
	 */
	private static int readLength(byte[] data, int offset) throws AuthException {
		if (offset < 0 || offset > data.length - 4)
			throw new AuthException(SignatureVerifier.unscramble(""));

		int length = TLVHelper.getLength(data, offset + 2);

		if (length < 0 || length > data.length - offset - 4)
			throw new AuthException(SignatureVerifier.unscramble(""));

		return length;
	}

	/**
	 * this method verifies if a list of present tags is ok.
	 *
	 * @throws AuthException
	 */
	private void verifyTagTable() throws AuthException {

		// Key registration data, each of its six children and the signature must all have been
		// seen.
		if (!seenTags.get(Tags.TAG_KEY_REG_DATA))
			throw new AuthException(SignatureVerifier.unscramble(""));

		if (!seenTags.get(Tags.AAID_TAG))
			throw new AuthException(SignatureVerifier.unscramble(""));

		if (!seenTags.get(Tags.ASSERTION_INFO_TAG))
			throw new AuthException(SignatureVerifier.unscramble(""));

		if (!seenTags.get(Tags.FINAL_CHALLENGE_TAG))
			throw new AuthException(SignatureVerifier.unscramble(""));

		if (!seenTags.get(Tags.KEYID_TAG))
			throw new AuthException(SignatureVerifier.unscramble(""));

		if (!seenTags.get(Tags.COUNTERS_TAG))
			throw new AuthException(SignatureVerifier.unscramble(""));

		if (!seenTags.get(Tags.PUB_KEY_TAG))
			throw new AuthException(SignatureVerifier.unscramble(""));

		if (!seenTags.get(Tags.SIGNATURE_TAG))
			throw new AuthException(SignatureVerifier.unscramble(""));

		// At least one attestation form must be present, and the decoders already keep both from
		// appearing; full attestation then requires certificates and surrogate attestation forbids
		// them.
		if (!seenTags.get(Tags.TAG_ATTESTATION_BASIC_FULL)
				&& !seenTags.get(Tags.TAG_ATTESTATION_BASIC_SURROGATE))
			throw new AuthException(SignatureVerifier.unscramble(""));

		if (seenTags.get(Tags.TAG_ATTESTATION_BASIC_FULL) && !seenTags.get(Tags.CERTIFICATES_TAG))
			throw new AuthException(SignatureVerifier.unscramble(""));

		if (seenTags.get(Tags.TAG_ATTESTATION_BASIC_SURROGATE) && seenTags.get(Tags.CERTIFICATES_TAG))
			throw new AuthException(SignatureVerifier.unscramble(""));

	}

	/**
	 * Must run before any handler, because each seenTags.get result is unboxed to boolean and a
	 * missing key would give null; every tag looked up in this class gets a false entry here.
	 */
	private void initTagTable() {
		seenTags = new Hashtable<Short, Boolean>();

		seenTags.put(Tags.TAG_KEY_REG_DATA, false);
		seenTags.put(Tags.AAID_TAG, false);
		seenTags.put(Tags.ASSERTION_INFO_TAG, false);
		seenTags.put(Tags.FINAL_CHALLENGE_TAG, false);
		seenTags.put(Tags.KEYID_TAG, false);
		seenTags.put(Tags.COUNTERS_TAG, false);
		seenTags.put(Tags.PUB_KEY_TAG, false);
		seenTags.put(Tags.TAG_ATTESTATION_BASIC_FULL, false);
		seenTags.put(Tags.SIGNATURE_TAG, false);
		seenTags.put(Tags.CERTIFICATES_TAG, false);
		seenTags.put(Tags.TAG_ATTESTATION_BASIC_SURROGATE, false);
	}

}
