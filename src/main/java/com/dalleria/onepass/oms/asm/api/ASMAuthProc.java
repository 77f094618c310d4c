package com.dalleria.onepass.oms.asm.api;

import android.os.Handler;

/**
 * 인증(Authenticate) 단계를 메시지로 진행하는 Handler 의 바탕 클래스
 */
public class ASMAuthProc extends Handler {

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so subclasses must
     * be created on a thread that has one.
     */
    public ASMAuthProc() { }

}
