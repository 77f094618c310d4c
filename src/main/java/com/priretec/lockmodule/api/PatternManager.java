package com.priretec.lockmodule.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.priretec.lockmodule.core.ErrorMessages;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.utility.ASMUtility;
import com.dalleria.onepass.common.DefaultKeyGenerator;
import com.dalleria.onepass.pattern.PatternDlgHelper;

/**
 * 패턴 액티비티 호출 클래스
 * 클라이언트 Activity에서 PatterManager 클래스 생성 후
 * Bundle, Handler, Context  전달
 */
public class PatternManager {
	
	private static final String TAG = "PatternManager";
	private Handler handler;
	private Context context;
	
	/**
	 * 클라이언트 Activity에서 PatterManager 클래스 생성 후 Bundle, Handler, Context  전달
	 * @param context context
	 * @param handler handler
	 */
	public PatternManager(Context context, Handler handler) {
		OnePassLogger.d(TAG, "PatternManager", decodeString(""));
		this.context = context;
		this.handler = handler;
		OnePassLogger.d(TAG, "PatternManager", ErrorMessages.decodeString(""));
	}
	
	/**
	 * No Longer used
	 * @param tops_url not used
	 */
	@Deprecated
	public static void SetTopsUrl(String tops_url){
		OnePassLogger.d(TAG, decodeString(""), ErrorMessages.decodeString(""));
		OnePassLogger.i(TAG, decodeString(""), ErrorMessages.decodeString("") + tops_url);
		OnePassLogger.d(TAG, decodeString(""), ErrorMessages.decodeString(""));
	}

	/**
	 * 패턴 변경 호출
	 * @param bundle Bundle
	 * @param context 호출되는 클래스 Contents
	 * @param requestType 패턴 입력 요청 값
	 */
	public void change(Bundle bundle, Context context, int requestType) {

		OnePassLogger.d(TAG, decodeString(""), ErrorMessages.decodeString(""));
		OnePassLogger.i(TAG, decodeString(""), ErrorMessages.decodeString("") + bundle);
		OnePassLogger.i(TAG, decodeString(""), ErrorMessages.decodeString("") + requestType);

		final PatternDlgHelper patternDlgHelper = new PatternDlgHelper(context, handler, 7);
		bundle.putString("transaction_id", new DefaultKeyGenerator().nextSeqNumberKey());
		bundle.putString("aaid", "");
		bundle.putString("device_id", getDeviceId());
		patternDlgHelper.innerAsyncChangeDlg(bundle, context, requestType);

		OnePassLogger.d(TAG, decodeString(""), ErrorMessages.decodeString(""));

	}
		
	/**
 	* 
 	* @return String
 	*/
	private String getDeviceId() {
		String deviceID = new String(ASMUtility.getDeviceID(context));
		return deviceID;      
	}

	// 끝에서부터 두 글자씩 XOR (2, 50) 복원
	public static String decodeString(String encodeString) {
		int size = encodeString.length();
		char[] decodeCharArray  = new char[size];
		while(--size >= 0) {
			char ch = encodeString.charAt(size);
			decodeCharArray[size] = (char)(ch ^ 2);
			if(--size < 0) {
				break;
			}
			ch = encodeString.charAt(size);
			decodeCharArray[size] = (char)(ch ^ 50);
		}
		return new String(decodeCharArray);      
	}
	
}
