/*
 * Names the columns of the registerinfotbl table and reads each one from an Android Cursor row,
 * covering the same seven fields as ASMRegisterInfo. Further static methods pass through strings
 * from decode helpers in other classes, and xorDecode reverses a position-dependent XOR on a
 * string.
 */
package com.dalleria.onepass.oms.asm.model;

import android.database.Cursor;

import com.dalleria.onepass.oms.asm.api.ASMAccessDlgSDKHelper;
import com.dalleria.onepass.oms.asm.context.SPassAdditionalDataContext;

public class FieldSeparatorDecoder {
	public static final String TABLE_NAME = "registerinfotbl";
	public static final String COLUMN_CALLER_ID = "callerid";
	public static final String COLUMN_APP_ID = "appid";
	public static final String COLUMN_TIMESTAMP = "currenttimestamp";
	public static final String COLUMN_PERSONA_ID = "personaid";        
	public static final String COLUMN_AAID = "aaid";                             
	public static final String COLUMN_KEY_HANDLE   = "keyhandle";
	public static final String COLUMN_KEY_ID    = "keyid"; 
	
	/**
	 * Each reader looks up its column by name on every call, so the cursor's query must include
	 * that column and be positioned on a row. getColumnIndex returns -1 for an absent column.
	 */
	public static String getKeyHandle(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(COLUMN_KEY_HANDLE));
	}
	
	public static String getKeyId(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(COLUMN_KEY_ID));
	}
	
	public static String getAppId(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(COLUMN_APP_ID));
	}
	
	/**
	 * Only the timestamp is read as a long; the other columns are read as strings.
	 */
	public static long getTimestamp(Cursor cursor) {
		return cursor.getLong(cursor.getColumnIndex(COLUMN_TIMESTAMP));
	}
	
	public static String getPersonaId(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(COLUMN_PERSONA_ID));
	}
	
	public static String getCallerId(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(COLUMN_CALLER_ID));
	}
	
	public static String getAaid(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(COLUMN_AAID));
	}

	public static String getAdditionalDataContext() {
		return SPassAdditionalDataContext.xorDecode("");
	}

	public static String getAccessDlgHelperValue() {
		return ASMAccessDlgSDKHelper.decodeString("");
	}

	public static String getAdditionalDataDefault() {
		return SPassAdditionalDataContext.xorDecode("");
	}

	public static String getAccessDlgDefault() {
		return ASMAccessDlgSDKHelper.decodeString("");
	}

	// Reverses the two-key XOR applied to encoded strings, walking from the end.
	public static String xorDecode(String str) {
		int len = str.length();
		char[] charArray = new char[len];
		
		// Each pass handles up to two characters, index i with 0x0d and then i-1 with 0x58. For a
		// length-3 input, indexes 2 and 0 use 0x0d and index 1 uses 0x58.
		for(int i=len-1; i>=0; i--) {	
			charArray[i] = (char) (str.charAt(i) ^ 0x0d);
			if(--i >= 0)
				charArray[i] = (char) (str.charAt(i) ^ 0x58);
		}		
		
		return new String(charArray);
	}
	
}
