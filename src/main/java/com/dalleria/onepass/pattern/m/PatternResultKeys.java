/*
 * Holds the string keys under which pattern results are put or read, such as result code, message
 * and local fail counts, plus a static helper that XORs a string from its end.
 */
package com.dalleria.onepass.pattern.m;

public class PatternResultKeys {
	public static final String resultDataKey = "resultData";
	public static final String localFailCountKey = "localFailCnt";
	public static final String localFailAllowCountKey = "localFailAllowCnt";
	public static final String lockStatusKey = "lockStatus";
	public static final String resultCodeKey =  "resultCode";
	public static final String resultMsgKey =  "resultMsg";
	// XORs characters from the end, alternating keys 0x01 and 0x60
	public static String xorDecodeString(String str) {
		int len = str.length();
		char[] chBuf = new char[len];
		// For an odd length the loop ends at index 0, which gets 0x01.
		for (int i = len-1; i >= 0; i=i-2) {
			chBuf[i] = (char)(str.charAt(i) ^ 0x01);
			if(i-1<0){
				break;
			}
			chBuf[i-1] = (char)(str.charAt(i-1) ^ 0x60);
		}
		return new String(chBuf);	
	} 
	
}
