package com.priretec.lockmodule.view;

/**
 * PatternTimer 만료 시 모드(action)에 따른 처리
 */
class PatternTimerTask implements Runnable
{
	final PatternTimer timer;

	PatternTimerTask(PatternTimer timer)
	{
		this.timer = timer;
	}

	@Override
	public void run()
	{
		PatternAuthView view = this.timer.view;
		switch (this.timer.action)
		{
		// Timer flags are reset in cases 0 and 2 only.
		case 0: // 입력 초기화
			view.isTimerStarted = false;
			view.clear();
			break;
		case 1: // 등록
			view.regist(this.timer.pattern);
			break;
		case 2: // 인증
			view.isTimerStarted = false;
			view.authentication(this.timer.pattern, this.timer.pattern);
			break;
		case 3: // 인증 성공: 결과 전달 후 종료
			view.lockManager.sendAuthResult(this.timer.extras);
			view.iAuthenViewResult.onResult(true, view.getMode(), view.nWrongCnt, this.timer.extras);
			break;
		case 4: // 오류 횟수 초과
			view.iAuthenViewResult.onResult(false, view.getMode(), view.nWrongCnt, this.timer.extras);
			break;
		case 5: // 점 하나 입력 안내 후 초기화
			view.clear();
			break;
		case 6: // 입력 대기 시간 초과
			view.setInputEnable(false);
			view.lockManager.sendTimeOver();
			break;
		case 7: // 변경: 현재 패턴 확인 후 새 패턴 등록
			// On success the wrong count is reset in both the view and the lock manager before
			// switching to new-pattern entry.
			if (view.lockManager.reqLocalRemoteAuth(this.timer.pattern, false)) {
				view.nWrongCnt = 0;
				view.lockManager.setWrongCount(0);
				view.setMode(4);
				view.clear();
				view.iAuthenViewResult.onStatus(PatternAuthView.MODE_CONTENT, view.patternUiHelper.getDefaultDescription(), 0);
			} else {
				view.resultChange(0, this.timer.pattern, view.nWrongCnt + 1);
			}
			break;
		default: // 오류 종료 (-1): 결과는 patternError에서 전달
			view.clear();
			break;
		}
		// Runs after every case, including the default, so the stored pattern never carries into
		// the next timer.
		this.timer.clearPattern();
	}
}
