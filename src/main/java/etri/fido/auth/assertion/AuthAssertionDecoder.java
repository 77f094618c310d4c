package etri.fido.auth.assertion;

import com.priretec.fido.uaf.auth.assertion.AuthAssertion;
import com.priretec.fido.uaf.auth.common.Tags;
import etri.fido.auth.common.AuthException;
import etri.fido.auth.crypto.SignatureVerifier;
import etri.fido.auth.utility.TLVHelper;

import java.util.Hashtable;

public class AuthAssertionDecoder {
	private Hashtable<Short, Boolean> tagTable;

	public AuthAssertion decode(byte[] encoded_assertion)
			throws AuthException {
		AuthAssertion ret = new AuthAssertion();
		int decoded_length = 0;

		if (encoded_assertion == null || encoded_assertion.length < 4) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		if (TLVHelper.getTag(encoded_assertion, 0) != 15874) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		initTagTable();

		short assertion_length = getCheckedLength(encoded_assertion, 0);
		int offset = 4;

		do {
			int bytes = decode(ret, encoded_assertion, offset, (short) 15874);

			decoded_length += bytes;
			offset += bytes;
		} while (decoded_length < assertion_length);

		if (decoded_length != assertion_length) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		try {
			verifyTagTable();
		} catch (AuthException e) {
			throw e;
		}

		if ((ret.getAuthenticationMode() == 1) && (ret.getTrContentHash() != null)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		} else if ((ret.getAuthenticationMode() == 2) && (ret.getTrContentHash() == null)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		return ret;
	}

	private int decode(AuthAssertion result, byte[] encoded_data, int offset,
			short parent_tag) throws AuthException {
		if (offset < 0 || offset + 4 > encoded_data.length) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		short tag = TLVHelper.getTag(encoded_data, offset);

		if (Tags.isCompositeTag(tag)) {
			switch (tag) {
			case (short) 15876: {
				return decodeSigned_Data(result, encoded_data, offset,
						parent_tag);
			}
			case (short) 15889: {
				throw new AuthException(SignatureVerifier.unscramble(""));
			}
			case (short) 15890: {
				return ( 4 + getCheckedLength(encoded_data, offset) );
			}
			}

			return decodeUnknwonTag(tag, getCheckedLength(encoded_data, offset));
		}

		// primitive tags
		switch (tag) {
		case (short) 11792: {
			return decodeTR_Content_Hash(result, encoded_data, offset,
					parent_tag);
		}
		case (short) 11782: {
			return decodeSignature(result, encoded_data, offset, parent_tag);
		}
		case (short) 11785: {
			return decodeKeyId(result, encoded_data, offset, parent_tag);
		}
		case (short) 11786: {
			return decodeFinal_Challenge(result, encoded_data, offset,
					parent_tag);
		}
		case (short) 11787: {
			return decodeAAID(result, encoded_data, offset, parent_tag);
		}
		case (short) 11789: {
			return decodeCounters(result, encoded_data, offset, parent_tag);
		}
		case (short) 11790: {
			return decodeAssertion_Info(result, encoded_data, offset, parent_tag);
		}
		case (short) 11791: {
			return decodeAuthnr_Nonce(result, encoded_data, offset, parent_tag);
		}
		}
		return decodeUnknwonTag(tag, getCheckedLength(encoded_data, offset));
	}

	private int decodeAAID(AuthAssertion result, byte[] encoded_data, int offset,
			short parent_tag) throws AuthException {
		if (tagTable.get((short)11787)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		} else if (parent_tag != 15876) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		int data_length = getCheckedLength(encoded_data, offset);
		if (data_length != 9) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		result.setAAID(TLVHelper.getValue(encoded_data, offset + 4, data_length));
		tagTable.put((short)11787, true);

		return 4 + data_length;
	}

	private int decodeAuthnr_Nonce(AuthAssertion result,
			byte[] encoded_data, int offset, short parent_tag) throws AuthException {
		if (tagTable.get((short)11791)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		} else if (parent_tag != 15876) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		short data_length = getCheckedLength(encoded_data, offset);
		result.setAuthnrNonce(TLVHelper.getValue(encoded_data, offset + 4, data_length));
		tagTable.put((short)11791, true);

		return 4 + data_length;
	}

	private int decodeCounters(AuthAssertion result, byte[] encoded_data,
			int offset, short parent_tag) throws AuthException {
		if (tagTable.get((short)11789)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		} else if (parent_tag != 15876) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		short data_length = getCheckedLength(encoded_data, offset);
		if (data_length != 4) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		result.setSignCounter(TLVHelper.getIntValue(encoded_data, offset + 4));
		tagTable.put((short)11789, true);

		return 4 + data_length;
	}

	private int decodeKeyId(AuthAssertion result, byte[] encoded_data, int offset,
			short parent_tag) throws AuthException {
		if (tagTable.get((short)11785)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		} else if (parent_tag != 15876) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		short data_length = getCheckedLength(encoded_data, offset);
		result.setKeyId(TLVHelper.getValue(encoded_data, offset + 4, data_length));
		tagTable.put((short)11785, true);

		return 4 + data_length;
	}

	private int decodeSignature(AuthAssertion result, byte[] encoded_data,
			int offset, short parent_tag) throws AuthException {
		if (tagTable.get((short)11782)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		} else if (parent_tag != 15874) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		short data_length = getCheckedLength(encoded_data, offset);
		result.setSignature(TLVHelper.getValue(encoded_data, offset + 4, data_length));
		tagTable.put((short)11782, true);

		return 4 + data_length;
	}

	private int decodeAssertion_Info(AuthAssertion result,
			byte[] encoded_data, int offset, short parent_tag) throws AuthException {
		if (tagTable.get((short)11790)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		} else if (parent_tag != 15876) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		int data_length = getCheckedLength(encoded_data, offset);
		if (data_length != 5) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		int index = offset + 4;

		result.setAuthenticatorVersion(TLVHelper.getShortValue(encoded_data, index));
		index += 2;
		result.setAuthenticationMode(encoded_data[index]);
		index += 1;
		result.setSignatureAlgAndEncoding(TLVHelper.getShortValue(encoded_data, index));

		tagTable.put((short)11790, true);

		return 4 + data_length;
	}

	private int decodeFinal_Challenge(AuthAssertion result,
			byte[] encoded_data, int offset, short parent_tag) throws AuthException {
		if (tagTable.get((short)11786)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		} else if (parent_tag != 15876) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		short data_length = getCheckedLength(encoded_data, offset);
		result.setFinalChallenge(TLVHelper.getValue(encoded_data, offset + 4, data_length));
		tagTable.put((short)11786, true);

		return 4 + data_length;
	}

	private int decodeTR_Content_Hash(AuthAssertion result,
			byte[] encoded_data, int offset, short parent_tag) throws AuthException {
		if (tagTable.get((short)11792)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		} else if (parent_tag != 15876) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		short data_length = getCheckedLength(encoded_data, offset);
		result.setTrContentHash(TLVHelper.getValue(encoded_data, offset + 4, data_length));
		tagTable.put((short)11792, true);

		return 4 + data_length;
	}

	private void verifyTagTable() throws AuthException {
		if (!tagTable.get((short)15876)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		if (!tagTable.get((short)11787)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		if (!tagTable.get((short)11790)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		if (!tagTable.get((short)11791)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		if (!tagTable.get((short)11786)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		if (!tagTable.get((short)11785)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		if (!tagTable.get((short)11789)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		if (!tagTable.get((short)11782)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
	}

	private int decodeSigned_Data(AuthAssertion result,
			byte[] encoded_data, int offset, short parent_tag) throws AuthException {
		if (tagTable.get((short)15876)) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		} else if (parent_tag != 15874) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}

		int data_length = getCheckedLength(encoded_data, offset);

		int decoded_length = 0;
		int sub_offset = offset + 4;

		do {
			int bytes = decode(result, encoded_data, sub_offset, (short) 15876);

			decoded_length += bytes;
			sub_offset += bytes;
		} while (decoded_length < data_length);

		if (decoded_length != data_length) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		tagTable.put((short)15876, true);
		data_length += 4;

		result.setSignedData(TLVHelper.getValue(encoded_data, offset, data_length));

		return data_length;
	}

	private short getCheckedLength(byte[] encoded_data, int offset) throws AuthException {
		if (offset < 0 || offset + 4 > encoded_data.length) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		short length = TLVHelper.getLength(encoded_data, offset + 2);
		if (length < 0 || length > encoded_data.length - offset - 4) {
			throw new AuthException(SignatureVerifier.unscramble(""));
		}
		return length;
	}

	private int decodeUnknwonTag(short tag, short data_length) throws AuthException {
		if (Tags.isCritical(tag)) {
			throw new AuthException(SignatureVerifier.unscramble("") + tag + SignatureVerifier.unscramble(""));
		} else {
			return 4 + data_length;
		}
	}

	private void initTagTable() {
		this.tagTable = new Hashtable<Short, Boolean>();
		this.tagTable.put((short) 15876, false);
		this.tagTable.put((short) 11787, false);
		this.tagTable.put((short) 11790, false);
		this.tagTable.put((short) 11791, false);
		this.tagTable.put((short) 11786, false);
		this.tagTable.put((short) 11785, false);
		this.tagTable.put((short) 11792, false);
		this.tagTable.put((short) 11789, false);
		this.tagTable.put((short) 11782, false);
	}
}
