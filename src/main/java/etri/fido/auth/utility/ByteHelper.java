/*
 * Copies slices of byte arrays, concatenates them and formats them as hex when authenticator
 * messages are built.
 */
package etri.fido.auth.utility;

/**
 * Byte array helpers of the authenticator commands.
 */
public class ByteHelper {

	public static byte[] copyByteArray(byte[] src, int offset, int length) {
		byte[] ret = new byte[length];
		System.arraycopy(src, offset, ret, 0, length);
		return ret;
	}

	/**
	 * Arrays are joined in argument order; with no arguments the result is an empty array.
	 */
	public static byte[] mergeMultipleByteArray(byte[]... arrays) {
		int total = 0;
		for (byte[] array : arrays)
			total += array.length;

		byte[] ret = new byte[total];
		int offset = 0;
		for (byte[] array : arrays) {
			System.arraycopy(array, 0, ret, offset, array.length);
			offset += array.length;
		}
		return ret;
	}

	/**
	 * Produces two uppercase digits per byte, for example {0x0A, 0xFF} gives "0AFF"; null gives an
	 * empty string.
	 */
	public static String byteArrayToHexString(byte[] data) {
		if (data == null)
			return "";
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data)
			sb.append(String.format("%02X", b & 0xFF));
		return sb.toString();
	}
}
