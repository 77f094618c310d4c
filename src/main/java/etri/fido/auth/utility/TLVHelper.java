/*
 * Index-based little-endian readers and writers over caller-owned buffers. Only getShortValue and
 * getIntValue check bounds; the other methods rely on the caller for room and throw the array
 * exceptions on overrun.
 */
package etri.fido.auth.utility;

import etri.fido.auth.common.AuthException;

/**
 * Reads and writes UAF TLV fields: a 2-byte tag and a 2-byte length, both little-endian,
 * followed by the value. Numbers inside values are little-endian too.
 */
public class TLVHelper {

	public static short getTag(byte[] data, int offset) {
		// Low byte first: bytes 0x01, 0x28 read as 0x2801. The result is a signed short, so values
		// from 0x8000 up come back negative.
		return (short) ((data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8));
	}

	public static short getLength(byte[] data, int offset) {
		// Lengths are stored exactly like tags, so the same read applies and it has the same sign
		// behaviour.
		return getTag(data, offset);
	}

	public static byte[] getValue(byte[] data, int offset, int length) {
		byte[] value = new byte[length];
		System.arraycopy(data, offset, value, 0, length);
		return value;
	}

	public static short getShortValue(byte[] data, int offset) throws AuthException {
		if (data == null || offset < 0 || offset + 2 > data.length)
			throw new AuthException("short value out of range");
		return getTag(data, offset);
	}

	public static int getIntValue(byte[] data, int offset) throws AuthException {
		if (data == null || offset < 0 || offset + 4 > data.length)
			throw new AuthException("int value out of range");
		// Example: bytes 01 00 00 80 give 0x80000001, a negative int, because the top byte fills
		// the sign bit.
		return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8)
				| ((data[offset + 2] & 0xFF) << 16) | ((data[offset + 3] & 0xFF) << 24);
	}

	public static void setTag(short tag, byte[] data, int offset) {
		// The cast keeps the low 8 bits and the shift supplies the high byte, the mirror of
		// getTag.
		data[offset] = (byte) tag;
		data[offset + 1] = (byte) (tag >> 8);
	}

	public static void setLength(short length, byte[] data, int offset) {
		setTag(length, data, offset);
	}

	public static void setValue(byte[] value, byte[] data, int offset) {
		System.arraycopy(value, 0, data, offset, value.length);
	}

	public static void setShortValue(short value, byte[] data, int offset) {
		setTag(value, data, offset);
	}

	public static void setIntValue(int value, byte[] data, int offset) {
		data[offset] = (byte) value;
		data[offset + 1] = (byte) (value >> 8);
		data[offset + 2] = (byte) (value >> 16);
		data[offset + 3] = (byte) (value >> 24);
	}

	/** The 2 little-endian bytes of a short, as getShortValue reads them back. */
	public static byte[] convertBytes(short value) {
		byte[] ret = new byte[2];
		// For example, 0x0102 gives {0x02, 0x01}.
		setShortValue(value, ret, 0);
		return ret;
	}
}
