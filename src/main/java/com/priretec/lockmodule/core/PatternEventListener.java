package com.priretec.lockmodule.core;

import android.os.Bundle;

/**
 * 패턴 처리 이벤트 콜백 인터페이스
 */
public interface PatternEventListener
{
	/**
	 * 이벤트 발생을 전달하는 콜백 함수
	 * @param status 상태 코드 (PatternAuthView.MODE_*)
	 * @param message 표시/안내 문구
	 * @param wrongCount 오류 횟수
	 * @return 성공 실패 여부
	 */
	boolean onStatus(int status, String message, int wrongCount);

	/**
	 * 작업 결과를 전달하는 콜백 함수
	 * @param success 성공 실패 여부
	 * @param mode 패턴 모드
	 * @param wrongCount 오류 횟수
	 * @param extras 결과 데이터
	 * @return 성공 실패 여부
	 */
	boolean onResult(boolean success, int mode, int wrongCount,
							 Bundle extras);
}
