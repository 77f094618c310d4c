/*
 * Holds one eagerly created instance that owns a TransKeyCMVP module and forwards key generation,
 * encryption, decryption and random-byte requests to it. initilze_Module passes the module's
 * certificate to InitModule and records the outcome, which isInitialized reports. encryptData and
 * decryptData add the fixed cipherMode and blockSize. The static methods log byte arrays as hex
 * dumps when Global.debug is on.
 */
package com.quarira.transkey.cmvp;

import android.content.Context;
import android.util.Log;

import com.quarira.transkey.Global;
import com.quarira.transkey.PopupWindows;
import com.quarira.transkey.util.DebugLog;

public class CMVP_Wrapper {

	//Singleton instance.
	private static CMVP_Wrapper instance = new CMVP_Wrapper();
	private static int cipherMode = 2;
	private static int blockSize = 16;

	//CMVP Module.
	private TransKeyCMVP cmvpModule = null;
	
	/**
	 * Stays false until initilze_Module receives 1 from InitModule; any other code sets it back to
	 * false.
	 */
	private Boolean isInit = false;
	//Singleton pattern. Only one instance of this class will be created.
	private CMVP_Wrapper()
	{
		if(cmvpModule == null)
		{
			DebugLog.log(PopupWindows.decodeString(""), PopupWindows.decodeString(""));
			cmvpModule = new TransKeyCMVP();
		}
	}
	
	public int byteArrayToInt(byte[] b){
		// Reads big-endian: four bytes keep the sign of b[0] ({0xFF,0,0,1} gives -16777215), two
		// bytes give 0..65535 ({1,2} gives 258), and any other length gives 0.
		if( b.length == 4)
			return (int)(b[0] << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff));
		else if(b.length == 2)
			return (int)(0 | (b[0] & 0xff) << 8 | (b[1] & 0xff));
		else
			return 0;
	}
	
	public static CMVP_Wrapper getInstance()
	{
		return instance;
	}
	
	public Boolean isInitialized()
	{
		return isInit;
	}
	//initilize the cmvp library.
	public Boolean initilze_Module(Context context)
	{
		String cert = cmvpModule.getCertificate(context);

		DebugLog.log(PopupWindows.decodeString(""), PopupWindows.decodeString("") + cert);
		int kcodes =cmvpModule.InitModule(cert);
		if( kcodes == 1)
			isInit = true;
		else
		{
			isInit = false;
		}
		return isInit;
	}

	public byte[] GenerateSecureKey()
	{
		DebugLog.log(PopupWindows.decodeString(""), PopupWindows.decodeString(""));
		return cmvpModule.GenerateSeedKey();
	}
	
	/**
	 *  encrypt data using CMVP module.
	 * @return encrypted data
	 */
	public byte[] encryptData(byte[] input, int inputLen, byte SEED_DATA[] )
	throws  NullPointerException
	{
		DebugLog.log(PopupWindows.decodeString(""), PopupWindows.decodeString(""));
		DebugLog.log(PopupWindows.decodeString(""), PopupWindows.decodeString(""));
		DebugLog.log(PopupWindows.decodeString(""), PopupWindows.decodeString("") + input);

		DebugLog.log(PopupWindows.decodeString(""), PopupWindows.decodeString("") + inputLen);
		DebugLog.log(PopupWindows.decodeString(""), PopupWindows.decodeString("") + SEED_DATA);
		DebugLog.log(PopupWindows.decodeString(""), PopupWindows.decodeString("") + blockSize);
		
		byte[] result = cmvpModule.encryptData(input, inputLen, cipherMode, SEED_DATA, blockSize);
		DebugLog.log(PopupWindows.decodeString(""), PopupWindows.decodeString(""));
		return result;
	}
	
	/**
	 * DECRYPT DATA USING CMVP MODULE. 
	 * @return decrypted data.
	 */
	public byte[] decryptData(byte[] input, int inputLen, byte SEED_DATA[] )
	{
		DebugLog.log(PopupWindows.decodeString(""), PopupWindows.decodeString(""));
		return cmvpModule.decryptData(input, inputLen, cipherMode, SEED_DATA, blockSize);
	}
	/**
	 * Logs a byte array as a hex dump.
	 */
	public static void printHex(String msg, byte[] input )
	{
		// A null array is logged even when Global.debug is off; the dump below needs debug on and
		// both arguments non-null.
		if( input == null)
			Log.i(PopupWindows.decodeString(""), PopupWindows.decodeString("") + msg + PopupWindows.decodeString(""));

		if( Global.debug && msg != null && input != null)
		{
			Log.i(PopupWindows.decodeString(""), PopupWindows.decodeString("") + msg + PopupWindows.decodeString("") + input.length + PopupWindows.decodeString(""));
			logHexDump(input);
		}
	}
	private static void logHexDump(byte[] bytes)
	{
		if( Global.debug) {
			int maxWidth = 16;

			// The loop runs numRows + 1 times to cover a partial last row, so 32 bytes give two
			// full rows and a third with curLen 0.
			int numRows = ((bytes.length) / maxWidth);
			Log.i(PopupWindows.decodeString(""), PopupWindows.decodeString(""));
			Log.i(PopupWindows.decodeString(""), PopupWindows.decodeString(""));

			for (int i = 0; i <= numRows; i++) {
				StringBuffer buffer = new StringBuffer(83);

				int offset = i * maxWidth;
				int curLen = Math.min(maxWidth, bytes.length - offset);

				for (int j = 0; j < curLen; j++) {

					// Each byte becomes two uppercase hex digits and a colon, so 0x4A prints as
					// 4A: and later as J in the ASCII column.
					char highDigit = toHexDigit((bytes[offset + j] >> 4) & 0x0F, 16);
					char lowDigit = toHexDigit(bytes[offset + j] & 0x0F, 16);

					buffer.append(Character.toUpperCase(highDigit));
					buffer.append(Character.toUpperCase(lowDigit));
					buffer.append(':');
				}
				// Appends the padding string 17 - curLen times: once for a full row, seven times
				// for a 10-byte row.
				for (int j = maxWidth; j >= curLen; j--) {
					buffer.append(PopupWindows.decodeString(""));
				}
				// add printable ASCII chars
				for (int j = 0; j < curLen; j++) {
					if (isUnprintable((char) bytes[offset + j])) {
						buffer.append('.');
					} else {
						buffer.append((char) bytes[offset + j]);
					}
				}
				Log.i(PopupWindows.decodeString(""), PopupWindows.decodeString("") + buffer);
			}
		}
	}

	private static char toHexDigit(int a, int i) {
		char result = 0;

		if( a < i && a >= 0)
		{
			if (i < 2 || i > 36)
				return result;

			// 'W' + 10 is 'a', so values 10 to 35 map to 'a' to 'z'; a value outside 0..i-1 or a
			// radix outside 2..36 gives char 0.
			result = (char) (a < 10 ? (int) '0' + a : (int) 'W' + a);
		}
		return result;
	}

	private static boolean isUnprintable(char c)
	{
		// Flags 0..31 and 127..159; a negative byte cast to char lands at 0xFF80 or above and
		// passes as printable.
		return (c <= 159) && ((c <= 31) || (c >= 127));
	}

	/**
	 * Get Random data from the CMVP module.
	 * @param length
	 * @return random byte array.
	 */
	public byte[] getRandomData(int length)
	{
		return cmvpModule.getRandom(length);
	}
	
	public int getRandomIntData(int maxvalue)
	{
		DebugLog.log(PopupWindows.decodeString(""), PopupWindows.decodeString(""));
		byte[] b = cmvpModule.getRandom(4);
		// Four random bytes form a big-endian int whose absolute value is taken modulo maxvalue:
		// bytes 00 00 01 05 give 261, so maxvalue 10 gives 1, and maxvalue 0 throws
		// ArithmeticException.
		return (Math.abs(byteArrayToInt(b)) % maxvalue);
	}
}
