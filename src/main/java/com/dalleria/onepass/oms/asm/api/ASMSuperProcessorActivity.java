package com.dalleria.onepass.oms.asm.api;

import android.app.Activity;

/**
 * 인증장치(ASM)가 사용자 확인을 위해 띄우는 화면의 바탕 Activity.
 * 화면은 결과를 ASMProcessorActivity 의 ResultReceiver 로 DIALOG_RESULT 와 함께 보낸다.
 */
public class ASMSuperProcessorActivity extends Activity {
}
