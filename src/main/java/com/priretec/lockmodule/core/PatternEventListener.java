package com.priretec.lockmodule.core;

import android.os.Bundle;

/**
 * 패턴 처리 이벤트 콜백 인터페이스
 */
public interface PatternEventListener
{
	/**
	 * 이벤트 발생을 전달하는 콜백 함수
	 * @param dwSessionID 작업 ID
	 * @param pObj 이벤트 데이터
	 * @param dwCode 이벤트 코드
	 * @return 성공 실패 여부
	 */
	boolean onStatus(int dwSessionID, String pObj, int dwCode);

	/**
	 * 작업 결과를 전달하는 콜백 함수
	 * @param bSuccess 성공 실패 여부
	 * @param dwReason 결과 코드
	 * @param dwSessionID 작업 ID
	 * @param pObj 결과 데이터
	 * @return 성공 실패 여부
	 */
	boolean onResult(boolean bSuccess, int dwReason, int dwSessionID,
							 Bundle pObj);
}
