/*
 * Parses a tag-length-value encoded authentication assertion into an AuthAssertion and rejects any
 * encoding that breaks its structural rules. The public decode checks the outer header and then
 * walks the body through the private decode dispatcher. The dispatcher routes each element by tag
 * to a per-field reader, and the Signed_Data reader calls the dispatcher again for its own
 * children. Every reader checks the element's expected parent and consults tagTable, the per-call
 * record of fields already seen, so a repeated field fails and verifyTagTable can demand the
 * required fields at the end. Each element has a 4-byte header, and each reader returns the bytes
 * it consumed so its caller can advance the offset.
 */
package etri.fido.auth.assertion;

import com.priretec.fido.uaf.auth.assertion.AuthAssertion;
import com.priretec.fido.uaf.auth.common.Tags;
import etri.fido.auth.common.AuthException;
import etri.fido.auth.crypto.SignatureVerifier;
import etri.fido.auth.utility.TLVHelper;
import etri.fido.common.Registry;

import java.util.Hashtable;

public class AuthAssertionDecoder {
	/**
	 * Maps each tracked tag to whether it was decoded in the current call. initTagTable fills in
	 * every tag that a reader or verifyTagTable looks up, so those lookups get a Boolean rather
	 * than null.
	 */
	private Hashtable<Short, Boolean> tagTable;

	public AuthAssertion decode(byte[] encoded_assertion)
			throws AuthException {
		AuthAssertion ret = new AuthAssertion();
		int decoded_length = 0;

		// The outer element needs at least its 4-byte header (tag at offset 0, length at offset 2)
		// before anything can be read.
		if (encoded_assertion == null || encoded_assertion.length < 4) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		if (TLVHelper.getTag(encoded_assertion, 0) != Registry.Tag_UAFV1_Auth_Assertion) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		// The table is rebuilt on each public call, so fields seen in an earlier assertion don't
		// count as duplicates or as present.
		initTagTable();

		short assertion_length = getCheckedLength(encoded_assertion, 0);
		int offset = 4;

		// Top-level children are decoded with Auth_Assertion as parent and consumed one after
		// another until the declared body length is reached.
		do {
			int bytes = decode(ret, encoded_assertion, offset, Registry.Tag_UAFV1_Auth_Assertion);

			decoded_length += bytes;
			offset += bytes;
		} while (decoded_length < assertion_length);

		// An element that runs past the declared length also ends the loop. For example, a
		// declared length of 10 with children of 6 and 8 bytes totals 14, which is rejected here.
		if (decoded_length != assertion_length) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		try {
			verifyTagTable();
		} catch (AuthException e) {
			throw e;
		}

		// Mode 1 must carry no transaction content hash and mode 2 must carry one. Other mode
		// values are not checked against the hash.
		if ((ret.getAuthenticationMode() == 1) && (ret.getTrContentHash() != null)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		} else if ((ret.getAuthenticationMode() == 2) && (ret.getTrContentHash() == null)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		return ret;
	}

	/**
	 * Reads the tag at offset and hands the element to the reader for that tag, passing along the
	 * parent tag so the reader can check where the element may appear. The return value is the
	 * total size of the element, header included.
	 */
	private int decode(AuthAssertion result, byte[] encoded_data, int offset,
			short parent_tag) throws AuthException {
		// Reading a tag needs the full 4-byte header to lie inside the buffer.
		if (offset < 0 || offset + 4 > encoded_data.length) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		short tag = TLVHelper.getTag(encoded_data, offset);

		// Among composite tags, Signed_Data is parsed, a critical extension is always rejected,
		// and a non-critical extension is skipped whole without reading its contents.
		if (Tags.isCompositeTag(tag)) {
			switch (tag) {
			case Registry.Tag_UAFV1_Signed_Data: {
				return decodeSigned_Data(result, encoded_data, offset,
						parent_tag);
			}
			case Registry.Tag_Critical_Extension: {
				throw new AuthException(SignatureVerifier.unscramble(""));
			}
			case Registry.Tag_Non_Critical_Extension: {
				return ( 4 + getCheckedLength(encoded_data, offset) );
			}
			}

			// Any other composite tag is skipped or rejected by decodeUnknownTag, depending on
			// whether Tags.isCritical reports it as critical.
			return decodeUnknownTag(tag, getCheckedLength(encoded_data, offset));
		}

		// primitive tags
		switch (tag) {
		case Registry.Tag_Transaction_Content_Hash: {
			return decodeTR_Content_Hash(result, encoded_data, offset,
					parent_tag);
		}
		case Registry.Tag_Signature: {
			return decodeSignature(result, encoded_data, offset, parent_tag);
		}
		case Registry.Tag_KeyId: {
			return decodeKeyId(result, encoded_data, offset, parent_tag);
		}
		case Registry.Tag_Final_Challenge: {
			return decodeFinal_Challenge(result, encoded_data, offset,
					parent_tag);
		}
		case Registry.Tag_AAID: {
			return decodeAAID(result, encoded_data, offset, parent_tag);
		}
		case Registry.Tag_Counters: {
			return decodeCounters(result, encoded_data, offset, parent_tag);
		}
		case Registry.Tag_Assertion_Info: {
			return decodeAssertion_Info(result, encoded_data, offset, parent_tag);
		}
		case Registry.Tag_Authenticator_Nonce: {
			return decodeAuthnr_Nonce(result, encoded_data, offset, parent_tag);
		}
		}
		return decodeUnknownTag(tag, getCheckedLength(encoded_data, offset));
	}

	private int decodeAAID(AuthAssertion result, byte[] encoded_data, int offset,
			short parent_tag) throws AuthException {
		// Each field reader first rejects a second occurrence of its tag, then rejects the tag if
		// it sits under the wrong parent. Only after both checks does it read the value and mark
		// the tag as seen.
		if (tagTable.get(Registry.Tag_AAID)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		} else if (parent_tag != Registry.Tag_UAFV1_Signed_Data) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		int data_length = getCheckedLength(encoded_data, offset);
		// The AAID value must be exactly 9 bytes long.
		if (data_length != 9) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		result.setAAID(TLVHelper.getValue(encoded_data, offset + 4, data_length));
		tagTable.put(Registry.Tag_AAID, true);

		return 4 + data_length;
	}

	private int decodeAuthnr_Nonce(AuthAssertion result,
			byte[] encoded_data, int offset, short parent_tag) throws AuthException {
		if (tagTable.get(Registry.Tag_Authenticator_Nonce)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		} else if (parent_tag != Registry.Tag_UAFV1_Signed_Data) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		short data_length = getCheckedLength(encoded_data, offset);
		result.setAuthnrNonce(TLVHelper.getValue(encoded_data, offset + 4, data_length));
		tagTable.put(Registry.Tag_Authenticator_Nonce, true);

		return 4 + data_length;
	}

	private int decodeCounters(AuthAssertion result, byte[] encoded_data,
			int offset, short parent_tag) throws AuthException {
		if (tagTable.get(Registry.Tag_Counters)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		} else if (parent_tag != Registry.Tag_UAFV1_Signed_Data) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		short data_length = getCheckedLength(encoded_data, offset);
		// The counter value must be exactly 4 bytes and is read as a single int with getIntValue.
		if (data_length != 4) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		result.setSignCounter(TLVHelper.getIntValue(encoded_data, offset + 4));
		tagTable.put(Registry.Tag_Counters, true);

		return 4 + data_length;
	}

	private int decodeKeyId(AuthAssertion result, byte[] encoded_data, int offset,
			short parent_tag) throws AuthException {
		if (tagTable.get(Registry.Tag_KeyId)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		} else if (parent_tag != Registry.Tag_UAFV1_Signed_Data) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		short data_length = getCheckedLength(encoded_data, offset);
		result.setKeyId(TLVHelper.getValue(encoded_data, offset + 4, data_length));
		tagTable.put(Registry.Tag_KeyId, true);

		return 4 + data_length;
	}

	private int decodeSignature(AuthAssertion result, byte[] encoded_data,
			int offset, short parent_tag) throws AuthException {
		if (tagTable.get(Registry.Tag_Signature)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		} else if (parent_tag != Registry.Tag_UAFV1_Auth_Assertion) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		short data_length = getCheckedLength(encoded_data, offset);
		result.setSignature(TLVHelper.getValue(encoded_data, offset + 4, data_length));
		tagTable.put(Registry.Tag_Signature, true);

		return 4 + data_length;
	}

	private int decodeAssertion_Info(AuthAssertion result,
			byte[] encoded_data, int offset, short parent_tag) throws AuthException {
		if (tagTable.get(Registry.Tag_Assertion_Info)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		} else if (parent_tag != Registry.Tag_UAFV1_Signed_Data) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		int data_length = getCheckedLength(encoded_data, offset);
		// The 5 value bytes hold a 2-byte authenticator version, a 1-byte authentication mode and
		// a 2-byte signature algorithm and encoding, read in that order.
		if (data_length != 5) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		int index = offset + 4;

		result.setAuthenticatorVersion(TLVHelper.getShortValue(encoded_data, index));
		index += 2;
		result.setAuthenticationMode(encoded_data[index]);
		index += 1;
		result.setSignatureAlgAndEncoding(TLVHelper.getShortValue(encoded_data, index));

		tagTable.put(Registry.Tag_Assertion_Info, true);

		return 4 + data_length;
	}

	private int decodeFinal_Challenge(AuthAssertion result,
			byte[] encoded_data, int offset, short parent_tag) throws AuthException {
		if (tagTable.get(Registry.Tag_Final_Challenge)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		} else if (parent_tag != Registry.Tag_UAFV1_Signed_Data) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		short data_length = getCheckedLength(encoded_data, offset);
		result.setFinalChallenge(TLVHelper.getValue(encoded_data, offset + 4, data_length));
		tagTable.put(Registry.Tag_Final_Challenge, true);

		return 4 + data_length;
	}

	private int decodeTR_Content_Hash(AuthAssertion result,
			byte[] encoded_data, int offset, short parent_tag) throws AuthException {
		if (tagTable.get(Registry.Tag_Transaction_Content_Hash)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		} else if (parent_tag != Registry.Tag_UAFV1_Signed_Data) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		short data_length = getCheckedLength(encoded_data, offset);
		result.setTrContentHash(TLVHelper.getValue(encoded_data, offset + 4, data_length));
		tagTable.put(Registry.Tag_Transaction_Content_Hash, true);

		return 4 + data_length;
	}

	/**
	 * Requires all tracked fields except the transaction content hash. Whether that hash is
	 * present is checked against the authentication mode in decode.
	 */
	private void verifyTagTable() throws AuthException {
		if (!tagTable.get(Registry.Tag_UAFV1_Signed_Data)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		if (!tagTable.get(Registry.Tag_AAID)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		if (!tagTable.get(Registry.Tag_Assertion_Info)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		if (!tagTable.get(Registry.Tag_Authenticator_Nonce)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		if (!tagTable.get(Registry.Tag_Final_Challenge)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		if (!tagTable.get(Registry.Tag_KeyId)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		if (!tagTable.get(Registry.Tag_Counters)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		if (!tagTable.get(Registry.Tag_Signature)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
	}

	/**
	 * Decodes the Signed_Data composite by running the dispatcher over its children with
	 * Signed_Data as their parent. It then stores the whole element, header included, as the
	 * signed data.
	 */
	private int decodeSigned_Data(AuthAssertion result,
			byte[] encoded_data, int offset, short parent_tag) throws AuthException {
		if (tagTable.get(Registry.Tag_UAFV1_Signed_Data)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		} else if (parent_tag != Registry.Tag_UAFV1_Auth_Assertion) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		int data_length = getCheckedLength(encoded_data, offset);

		int decoded_length = 0;
		int sub_offset = offset + 4;

		// Children are consumed until their sizes add up to this element's declared length. An
		// overrun is caught by the equality check that follows.
		do {
			int bytes = decode(result, encoded_data, sub_offset, Registry.Tag_UAFV1_Signed_Data);

			decoded_length += bytes;
			sub_offset += bytes;
		} while (decoded_length < data_length);

		if (decoded_length != data_length) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		tagTable.put(Registry.Tag_UAFV1_Signed_Data, true);
		// The stored bytes and the returned size both include the 4-byte header. For example, a
		// declared length of 50 stores 54 bytes starting at the Signed_Data tag and returns 54.
		data_length += 4;

		result.setSignedData(TLVHelper.getValue(encoded_data, offset, data_length));

		return data_length;
	}

	/**
	 * Returns the length field at offset + 2 after checking that the header fits in the buffer and
	 * that the value fits in what follows the header.
	 */
	private short getCheckedLength(byte[] encoded_data, int offset) throws AuthException {
		if (offset < 0 || offset + 4 > encoded_data.length) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		short length = TLVHelper.getLength(encoded_data, offset + 2);
		// A length that reads as negative, or that runs past the end of the buffer, is rejected.
		// For example, with a 20-byte buffer and offset 4, a length of 12 is accepted (20 - 4 - 4
		// = 12) and a length of 13 fails.
		if (length < 0 || length > encoded_data.length - offset - 4) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		return length;
	}

	/**
	 * An unrecognised tag is rejected if Tags.isCritical reports it as critical, and the tag value
	 * goes into the exception message. Otherwise its header and value are skipped.
	 */
	private int decodeUnknownTag(short tag, short data_length) throws AuthException {
		if (Tags.isCritical(tag)) {
			throw new AuthException(SignatureVerifier.unscramble("") + tag + SignatureVerifier.unscramble(""));
		} else {
			return 4 + data_length;
		}
	}

	/**
	 * Marks every tracked tag as not yet seen. Any tag that a reader or verifyTagTable looks up
	 * must be added here.
	 */
	private void initTagTable() {
		this.tagTable = new Hashtable<Short, Boolean>();
		this.tagTable.put(Registry.Tag_UAFV1_Signed_Data, false);
		this.tagTable.put(Registry.Tag_AAID, false);
		this.tagTable.put(Registry.Tag_Assertion_Info, false);
		this.tagTable.put(Registry.Tag_Authenticator_Nonce, false);
		this.tagTable.put(Registry.Tag_Final_Challenge, false);
		this.tagTable.put(Registry.Tag_KeyId, false);
		this.tagTable.put(Registry.Tag_Transaction_Content_Hash, false);
		this.tagTable.put(Registry.Tag_Counters, false);
		this.tagTable.put(Registry.Tag_Signature, false);
	}
}
