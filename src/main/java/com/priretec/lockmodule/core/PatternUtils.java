/*
 * Provides static helpers for the pattern module. It supplies a device identifier taken from
 * default SharedPreferences, falling back to ASMUtility when none is saved, and hashes bytes with
 * MessageDigest. It also converts text to bytes and overwrites sensitive buffers. Algorithm and
 * charset names come from decoding calls, and every step writes to OnePassLogger.
 */
package com.priretec.lockmodule.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.priretec.lockmodule.api.PatternManager;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.utility.ASMUtility;
import com.dalleria.onepass.pattern.OnePassPatternSettings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

// 패턴 편의
public class PatternUtils
{
	private static final String logTag = "Utillity";
	private static final String CLASS_NAME = PatternUtils.class.getSimpleName();

	private static final String deviceIdKey = "onepass_pattern_deviceid";

	private static final String simSerialKey = "onepass_sdk_simserail";
	private static final String imeiKey = "onepass_pin_imei";
	
	// Uses the saved device ID if there is one, otherwise the ASM device ID
	public static byte[] getDeviceId( Context ctx )
	{
		OnePassLogger.d(logTag, PatternManager.decodeString(""), OnePassPatternSettings.xorDecodeString(""));

		String deviceId = loadPreference(deviceIdKey, ctx);

		// loadPreference returns "" for an absent key, so the isEmpty test is what selects the ASM
		// fallback.
		if (deviceId == null || deviceId.isEmpty())
		{
			OnePassLogger.d(logTag, PatternManager.decodeString(""), OnePassPatternSettings.xorDecodeString(""));

			return ASMUtility.getDeviceID( ctx );
		}
		else
		{
			OnePassLogger.i(logTag, PatternManager.decodeString(""), OnePassPatternSettings.xorDecodeString(""));
			
			OnePassLogger.d(logTag, PatternManager.decodeString(""), OnePassPatternSettings.xorDecodeString(""));
			
			// The saved value is converted with the platform default charset and returned
			// Base64-encoded. NO_WRAP keeps a trailing newline out of the bytes. The ASM value is
			// returned unchanged.
			return Base64.encode(deviceId.getBytes(), Base64.NO_WRAP);
		}
	}
	
	/**
	 * Returns the hash of pData, or null when the algorithm is unavailable, so callers must handle
	 * null.
	 */
	public static byte[] digest(byte[] pData)
	{
		OnePassLogger.d(logTag, OnePassPatternSettings.xorDecodeString(""), PatternManager.decodeString(""));

		MessageDigest md;

		try
		{
			md = MessageDigest.getInstance(OnePassPatternSettings.xorDecodeString(""));
			md.update(pData);

			OnePassLogger.d(logTag, PatternManager.decodeString(""), OnePassPatternSettings.xorDecodeString(""));
			
			return md.digest();
		}
		catch (NoSuchAlgorithmException e)
		{
			OnePassLogger.e(logTag, PatternManager.decodeString(""), OnePassPatternSettings.xorDecodeString("") + e.getMessage() );
			OnePassLogger.d(logTag, PatternManager.decodeString(""), OnePassPatternSettings.xorDecodeString(""));
		}

		return null;
	}
	
	private static void savePreference(String key, String value, Context context)
	{
		OnePassLogger.d(logTag, OnePassPatternSettings.xorDecodeString(""), PatternManager.decodeString(""));

		OnePassLogger.i(logTag, OnePassPatternSettings.xorDecodeString(""), PatternManager.decodeString("") + key);
		OnePassLogger.i(logTag, OnePassPatternSettings.xorDecodeString(""), PatternManager.decodeString("") + value);

		// save value 
		SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
  
		// Stores the value as a String under the given key, replacing any earlier value.
		editor.putString(key, value);

		//Commit
		editor.commit(); 
		
		OnePassLogger.d(logTag, OnePassPatternSettings.xorDecodeString(""), PatternManager.decodeString(""));
	}
	
// load a string value from the default preferences, empty if the key is absent
	private static String loadPreference(String key, Context context)
	{
		OnePassLogger.i(logTag, OnePassPatternSettings.xorDecodeString(""), PatternManager.decodeString("") + key);
		
		String value = "";
		// load  value 
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Because of the contains check and the "" default, a missing key yields "". getString
		// throws ClassCastException if the key holds a non-String value.
		if ( settings.contains(key) == true)
			value = settings.getString(key, "");
		
		OnePassLogger.i(logTag, OnePassPatternSettings.xorDecodeString(""), PatternManager.decodeString("") + value);
	     
		return value;
	}
	
	public static byte[] charsToBytes( char[] pChar )
	{
		// Each char keeps only its low 8 bits. For example, 'ä' (0xE4) becomes byte -28, and
		// U+AC00 becomes 0.
		byte[] resultByte = new byte[pChar.length];
		
		for(int i=0; i < pChar.length; i++)
		    resultByte[i] = (byte) pChar[i];

		return resultByte;
	}
	
	public static byte[] stringToBytes(String enrolmentId)
	{
		try
		{
			// Any exception, including an unsupported charset name or a null argument, makes the
			// method return null.
			return enrolmentId.getBytes( PatternManager.decodeString("") );
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	public static void clearBytes(byte[] data)
	{
		if (data != null)
			Arrays.fill(data, (byte) 0);
	}

	public static void clearChars(char[] data)
	{
		if (data != null)
			Arrays.fill(data, 'C');
	}
	
}
