/*
 * Models a pair of byte arrays, a user name and a key handle, and converts it to and from a nested
 * tag-length-value byte layout. encode() first calls getEncodedLength(), which runs checkFields(),
 * so both arrays must be set before encoding. It then writes an outer header followed by a
 * user-name entry and a key-handle entry. parse() reads the same layout back into a new instance,
 * checking each tag and that the declared lengths match the array size. Either way, out-of-range
 * indexes become AuthException.
 */
package com.dalleria.onepass.oms.auth.command;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.model.FieldSeparatorDecoder;
import com.dalleria.onepass.oms.auth.storage.PayloadRecord;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.TLVHelper;
import etri.fido.utility.FIDODebug;

import java.util.Arrays;

/**
 * Instances are mutable: the constructors and setters store the caller's arrays as given, and the
 * getters hand back the same references.
 */
public class UserNameKeyHandle {
	// constant definitions
	private static final String LOG_TAG = "UserNameKeyHandle";

	// instance variables
	private byte[] userName;
	private byte[] keyHandle;

	//==========================================================================================
	// user::constructor
	//==========================================================================================
	public UserNameKeyHandle() {

	}

	/**
	 * Both arrays are kept by reference, so later changes the caller makes to them show up in
	 * encode() and matches().
	 */
	public UserNameKeyHandle(byte[] userName, byte[] keyHandle) {
		this.userName = userName;
		this.keyHandle = keyHandle;
	}

	//==========================================================================================
	// user::methods
	//==========================================================================================
	short getEncodedLength() throws AuthException {
		OnePassLogger.d(LOG_TAG, PayloadRecord.decodeString(""), FieldSeparatorDecoder.xorDecode(""));

        try {
			// When checkFields() fails, the error is logged and the same exception is rethrown, so
			// no length is computed while a field is null.
			checkFields();
        }
        catch (AuthException e) {
			OnePassLogger.e(LOG_TAG, PayloadRecord.decodeString(""), FieldSeparatorDecoder.xorDecode("") + e.getMessage());
			OnePassLogger.d(LOG_TAG, PayloadRecord.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
            throw e;
        }

		// each TLV header is 4 bytes: 2-byte tag + 2-byte length
		short encodedLength = (short) (4 + // TAG_USERNAME_KEYHANDEL
				(userName.length + 4) +
				(keyHandle.length + 4));

		OnePassLogger.d(LOG_TAG, PayloadRecord.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
		// The outer header plus two inner headers add 12 bytes to the data; for example, a 5-byte
		// user name and a 16-byte key handle give 4 + 9 + 20 = 33.
		return encodedLength;
	}

	/**
	 * Returns true when both fields are non-null and throws AuthException otherwise, so callers
	 * never see false.
	 */
	boolean checkFields() throws AuthException {
		OnePassLogger.d(LOG_TAG, PayloadRecord.decodeString(""), FieldSeparatorDecoder.xorDecode(""));

        // userName
		if (userName == null) {
			OnePassLogger.e(LOG_TAG, PayloadRecord.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
			OnePassLogger.d(LOG_TAG, PayloadRecord.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
			throw new AuthException(PayloadRecord.decodeString(""));
		}
		// keyHandle
		if (keyHandle == null) {
			OnePassLogger.e(LOG_TAG, FieldSeparatorDecoder.xorDecode(""), PayloadRecord.decodeString(""));
			OnePassLogger.d(LOG_TAG, FieldSeparatorDecoder.xorDecode(""), PayloadRecord.decodeString(""));
			throw new AuthException(FieldSeparatorDecoder.xorDecode(""));
		}

		OnePassLogger.d(LOG_TAG, PayloadRecord.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
		return true;
	}

	public byte[] encode() throws AuthException {
		OnePassLogger.d(LOG_TAG, PayloadRecord.decodeString(""), FieldSeparatorDecoder.xorDecode(""));

		try {
			// check fields presence and calculate total length
			short totalLength = getEncodedLength();
			// The buffer is sized from getEncodedLength(), so every write below must land exactly
			// inside it.
			byte[] byteArray = new byte[totalLength];

			// TAG_USERNAME_KEYHANDEL
			int offset = 0;
			TLVHelper.setTag((short) 14338, byteArray, offset);
			// The outer length counts only the body after this 4-byte header; in the 33-byte
			// example it is 29.
			TLVHelper.setLength((short) (totalLength - 4), byteArray, offset += 2);
			// TAG_USERNAME
			TLVHelper.setTag((short) 10246, byteArray, offset += 2);
			TLVHelper.setLength((short) userName.length, byteArray, offset += 2);
			// Each offset is moved before it is used: in the 33-byte example, the user-name tag
			// sits at 4, its length at 6, and its 5 data bytes at 8 through 12.
			TLVHelper.setValue(userName, byteArray, offset += 2);
			// TAG_KEYHANDLE
			TLVHelper.setTag((short) 10241, byteArray, offset += userName.length);
			TLVHelper.setLength((short) keyHandle.length, byteArray, offset += 2);
			TLVHelper.setValue(keyHandle, byteArray, offset += 2);

			offset += keyHandle.length;
			// After the last value the offset must equal the buffer size, 33 in the example; any
			// mismatch between the length formula and the write sequence is reported here.
			if (offset != totalLength) {
				OnePassLogger.e(LOG_TAG, PayloadRecord.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
				OnePassLogger.d(LOG_TAG, PayloadRecord.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
				throw new AuthException(PayloadRecord.decodeString(""));
			}

			OnePassLogger.d(LOG_TAG, FieldSeparatorDecoder.xorDecode(""), PayloadRecord.decodeString(""));

			return byteArray;
		}
		catch (IndexOutOfBoundsException e) {
			OnePassLogger.e(LOG_TAG, FieldSeparatorDecoder.xorDecode(""), PayloadRecord.decodeString(""));
			OnePassLogger.d(LOG_TAG, FieldSeparatorDecoder.xorDecode(""), PayloadRecord.decodeString(""));
			throw new AuthException(FieldSeparatorDecoder.xorDecode(""));
		}
	}

	/**
	 * Returns false for null, and otherwise true only when FIDODebug.equal accepts both the user
	 * names and the key handles.
	 */
	public boolean matches(UserNameKeyHandle body) {
		if (body == null) return false;

		if (!FIDODebug.equal(userName, body.getUserName())) return false;

		if (!FIDODebug.equal(keyHandle, body.getKeyHandle())) return false;

		return true;
	}

	public static UserNameKeyHandle parse(byte[] bytes) throws AuthException {
		OnePassLogger.d(LOG_TAG, PayloadRecord.decodeString(""), FieldSeparatorDecoder.xorDecode(""));

		try {
			UserNameKeyHandle body = new UserNameKeyHandle();

			if (bytes == null) {
				OnePassLogger.e(LOG_TAG, PayloadRecord.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
				OnePassLogger.d(LOG_TAG, PayloadRecord.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
				// Unlike the other failures here, a null input throws AuthException with no
				// message.
				throw new AuthException();
			}
			// TAG_USERNAME_KEYHANDEL
			if (TLVHelper.getTag(bytes, 0) != 14338) {
				OnePassLogger.e(LOG_TAG, PayloadRecord.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
				OnePassLogger.d(LOG_TAG, PayloadRecord.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
				throw new AuthException(PayloadRecord.decodeString(""));
			}

			// The outer header must describe the whole array: the declared body length plus 4 has
			// to equal bytes.length, so trailing or missing bytes are rejected.
			short length = TLVHelper.getLength(bytes, 2);
			int actualSize = 4 + length;
			if (actualSize != bytes.length) {
				OnePassLogger.e(LOG_TAG, FieldSeparatorDecoder.xorDecode(""), PayloadRecord.decodeString(""));
				OnePassLogger.d(LOG_TAG, FieldSeparatorDecoder.xorDecode(""), PayloadRecord.decodeString(""));
				throw new AuthException(FieldSeparatorDecoder.xorDecode(""));
			}

			// TAG_USERNAME
			int index = 4;
			if (TLVHelper.getTag(bytes, index) != 10246) {
				OnePassLogger.e(LOG_TAG, PayloadRecord.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
				OnePassLogger.d(LOG_TAG, PayloadRecord.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
				throw new AuthException(PayloadRecord.decodeString(""));
			}

			short userNameLength = TLVHelper.getLength(bytes, index += 2);
			// The user-name value starts at offset 8, after the outer and inner headers, and takes
			// userNameLength bytes.
			body.setUserName(TLVHelper.getValue(bytes, index += 2, userNameLength));
			// TAG_KEYHANDLE
			index += userNameLength;
			if (TLVHelper.getTag(bytes, index) != 10241) {
				OnePassLogger.e(LOG_TAG, FieldSeparatorDecoder.xorDecode(""), PayloadRecord.decodeString(""));
				OnePassLogger.d(LOG_TAG, FieldSeparatorDecoder.xorDecode(""), PayloadRecord.decodeString(""));
				throw new AuthException(FieldSeparatorDecoder.xorDecode(""));
			}

			short keyhandleLength = TLVHelper.getLength(bytes, index += 2);
			body.setKeyHandle(TLVHelper.getValue(bytes, index += 2, keyhandleLength));

			// The key-handle data must end exactly at the end of the array, which together with
			// the outer check rules out extra bytes between entries.
			if (index + keyhandleLength != bytes.length) {
				OnePassLogger.e(LOG_TAG, PayloadRecord.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
				OnePassLogger.d(LOG_TAG, PayloadRecord.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
				throw new AuthException(PayloadRecord.decodeString(""));				}

			return body;
		}
		catch (IndexOutOfBoundsException e) {
			OnePassLogger.e(LOG_TAG, FieldSeparatorDecoder.xorDecode(""), PayloadRecord.decodeString("") + e.getMessage());
			OnePassLogger.e(LOG_TAG, FieldSeparatorDecoder.xorDecode(""), PayloadRecord.decodeString(""));
			OnePassLogger.d(LOG_TAG, FieldSeparatorDecoder.xorDecode(""), PayloadRecord.decodeString(""));
			throw new AuthException(FieldSeparatorDecoder.xorDecode(""));
		}
	}

	//==========================================================================================
	// user::getter
	//==========================================================================================
	public byte[] getKeyHandle() {
		// This returns the stored array itself, so changing its contents changes this object.
		return keyHandle;
	}

	public byte[] getUserName() {
		return userName;
	}

	//==========================================================================================
	// user::setter
	//==========================================================================================
	public void setKeyHandle(byte[] keyHandle) {
		this.keyHandle = keyHandle;
	}

	public void setUserName(byte[] userName) {
		this.userName = userName;
	}

	//==========================================================================================
	// user::others
	//==========================================================================================
	@Override
	public String toString() {
		// Arrays.toString prints each array as a list of signed byte values, or as null when a
		// field is unset, so this never fails on a missing field.
		StringBuilder sb = new StringBuilder();

		sb.append(FieldSeparatorDecoder.xorDecode(""))
			.append(Arrays.toString(userName))
			.append(PayloadRecord.decodeString(""))
			.append(Arrays.toString(keyHandle))
			.append(FieldSeparatorDecoder.xorDecode(""));

		return sb.toString();
	}
}
