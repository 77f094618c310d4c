package com.priretec.lockmodule.core;

import android.os.Bundle;

/**
 * 패턴 처리 결과 콜백 인터페이스
 */
public interface PatternResultListener
{
	/**
	 * 결과 전달 콜백 함수
	 * @param nCmdCode 처리 코드
	 * @param resultBuffer 결과 버퍼
	 * @param dwRtn 결과 코드
	 * @param pObj 기타 결과 데이터
	 * @return 성공 실패 여부
	 */
    boolean patternResult( int nCmdCode, byte[] resultBuffer, short dwRtn, Bundle pObj );
}
