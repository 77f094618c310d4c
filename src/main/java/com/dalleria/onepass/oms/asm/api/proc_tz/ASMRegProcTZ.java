/*
 * Implements the registration state machine as a Handler. Stage01_Start parses the stored request,
 * looks up the authenticator by the index the request carries, and queues either
 * Stage02_Enrollment or, on failure, Stage10_ReturnRegisterResponse with response code 1. Stages 2
 * to 5 record themselves in mCurrentStage. A Stage00_Ready message re-dispatches to whatever stage
 * was recorded last, so a caller can resume the current stage without knowing its number.
 */
package com.dalleria.onepass.oms.asm.api.proc_tz;

import android.os.Message;

import com.dalleria.onepass.oms.asm.api.ASMProcessorActivity;
import com.dalleria.onepass.oms.asm.api.ASMRegProc;
import com.dalleria.onepass.oms.asm.model.ASMDbHelper;
import com.dalleria.onepass.oms.auth.storage.AuthDbHelper;

public class ASMRegProcTZ extends ASMRegProc {

    public ASMRegProcTZ(
            ASMProcessorActivity activity,
            String asmRequestString,
            ASMDbHelper asmDbHelper,
            AuthDbHelper authDbHelper
    )   {
        super(activity,asmRequestString,asmDbHelper,authDbHelper);
    }

    @Override
    public void handleMessage(Message msg) {
        // Example: after Stage02_Enrollment has run, a message with what 0 is rewritten to 2 and
        // handled as enrollment. Before any stage has run, mCurrentStage is 0, so the rewritten 0
        // matches no case and the message does nothing.
        if(msg.what == Stage00_Ready){
            msg.what = mCurrentStage;
        }
        switch(msg.what){
            case Stage01_Start:
                mCurrentStage = Stage01_Start;
                mASMRequest = createRegisterRequest();

                if(mASMRequest == null){
                    //error
                    mASMResponseCode = 1;
                    // sendEmptyMessage only queues the message, so the next stage runs after this
                    // handleMessage call returns.
                    this.sendEmptyMessage(Stage10_ReturnRegisterResponse);
                }
                else {

                    short authIndex = mASMRequest.getAuthenticatorIndex();

                    // A null result means no authenticator matches the index; that case takes the
                    // same error path as a failed parse.
                    mSelectedAuthenticator = mASMDbHelper.findAuthenticator(authIndex);

                    if(mSelectedAuthenticator == null){
                        //error
                        mASMResponseCode = 1;
                        this.sendEmptyMessage(Stage10_ReturnRegisterResponse);
                    } else {
                        this.sendEmptyMessage(Stage02_Enrollment);
                    }
                }
                break;

            // Each of these stages records itself in mCurrentStage so that a later Stage00_Ready
            // message returns to it.
            case Stage02_Enrollment:
                mCurrentStage = Stage02_Enrollment;


                break;
            case Stage03_EnrollmentUVTokenWrapKey:
                mCurrentStage = Stage03_EnrollmentUVTokenWrapKey;

                break;
            case Stage04_Verification:
                mCurrentStage = Stage04_Verification;

                break;
            case Stage05_VerificationUVTokenWrapKey:
                mCurrentStage = Stage05_VerificationUVTokenWrapKey;

                break;

        }
    }

}
