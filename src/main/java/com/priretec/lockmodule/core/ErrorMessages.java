/*
 * Holds fixed error texts as public constants, some in Korean and some in English. It also has a
 * self-inverse character XOR routine for encoded strings.
 */
package com.priretec.lockmodule.core;

public class ErrorMessages
{
	public static final String errInternal = "내부 오류입니다";
	public static final String errNoRegisteredData = "no Registered Data";
	public static final String errCreateKey = "failed to create KEY";
	public static final String errCreateKeyStore = "failed to create craete Key Store Instance";
	public static final String errEncryptPattern = "failed to Encrypt Pattern";
	public static final String errDecryptPattern = "failed to Decrypt Pattern";
	public static final String errCreateSr = "failed to create SR";
	public static final String errCreateHash = "failed to create HASH";
	public static final String errBase64Encode = "failed to Base64 Encoding";
	public static final String errBase64Decode = "failed to Base64 Decoding";
	public static final String errEncrypt = "failed to Encrypt";
	public static final String errDecrypt = "failed to Decrypt";
	

	/**
	 * Korean and English texts for similar conditions are separate constants, and nothing here
	 * chooses between them by locale.
	 */
	public static final String errNoDataRegistered = "등록된 데이터가 없습니다";
	public static final String errNoKey = "no Key Value";
	public static final String errDataFileMissing = "데이터 파일이 존재하지 않습니다";
	public static final String errFileLoad = "파일 로딩에 실패했습니다";
	public static final String errSaveFile = "파일 저장에 실패했습니다";
	
	public static final String errCreateDbTable = "filaed to generate DB Table";
	public static final String errOpenSql = "failed to Open SQL";
	public static final String errCloseSql = "failed to Close SQL";
	public static final String errInsertData = "failed to Insert Data";
	public static final String errDeleteData = "failed to Delete Data";
	public static final String errDeleteKey = "failed to delete KEY";
	

	// XOR-decodes a string from the end, alternating the keys 0x24 and 0x6e
	public static String decodeString(String encoded)
	{
		// A null argument throws NullPointerException. An empty string skips the loop and is
		// returned empty.
		char[] e = encoded.toCharArray();
		// Each pass handles one pair counted from the end and lowers i by two, so every char is
		// XORed exactly once. For length 3, index 2 gets 0x24, index 1 gets 0x6e, then index 0
		// gets 0x24 and the loop breaks. Applying the routine twice restores the input.
		for (int i = e.length-1; i >=0; i--) {
			e[i] = (char) (e[i] ^ 0x24);
			if (i - 1 >= 0) {
				e[i-1] = (char) (e[i-1] ^ 0x6e);
			} else {
				break;
			}
			i--;
		}
		return new String(e);
	}
}
