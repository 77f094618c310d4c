package com.dalleria.onepass.oms.network.http;

/**
 * Base class for the Base64 encoder and decoder.
 */
abstract class Base64Coder {
	/**
	 * Number of bytes written to the buffer.
	 */
	public int position;
	
	/**
	 * Output buffer.
	 */
	public byte[] buffer;

	public abstract boolean processInput(byte[] input, int offset, int len, boolean finish);
	public abstract int getMaxOutputLength(int len);
}
