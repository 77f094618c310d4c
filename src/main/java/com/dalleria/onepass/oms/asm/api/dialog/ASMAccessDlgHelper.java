/*
 * Defines the abstract base for ASM dialog helpers. Subclasses implement enrollment and evaluation
 * checks, enrollment reset, and opening the register, authenticate and setup input dialogs. The
 * constructor stores the activity and both database helpers in static fields, so every helper
 * instance shares whichever values were passed most recently. The Handler and the wrong-passcode
 * counter belong to each instance. setContext must be called separately before m_context is
 * non-null.
 */
package com.dalleria.onepass.oms.asm.api.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.dalleria.onepass.oms.asm.AsmConstants;
import com.dalleria.onepass.oms.asm.api.ASMProcessorActivity;
import com.dalleria.onepass.oms.asm.model.ASMDbHelper;
import com.dalleria.onepass.oms.auth.storage.AuthDbHelper;

/*
 * Base Class for ASM Dialog Helper
 */
public abstract class ASMAccessDlgHelper {

    public abstract boolean isEnrollment(Bundle params);
    public abstract boolean isEvaluate(Bundle params);
    public abstract boolean resetEnrollment(String aaid, boolean unregisterTa, Bundle detailedRegistrationInfo);

    public abstract void openRegisterInputDialog(byte [] keyId, Bundle additionalInfo, Bundle callbackop );
    public abstract void openAuthenticateInputDialog(byte [] keyId, Bundle additionalInfo, Bundle callbackop );
    public abstract void openSetupDialog(byte [] keyId, Bundle additionalInfo, Bundle callbackop );

    /**
     * Static, so each new helper overwrites these for all existing instances; returnErrorResponse
     * on an older helper then reaches the newest activity.
     */
    static ASMProcessorActivity m_activity;
    static ASMDbHelper m_asmDbHelper;
    static AuthDbHelper m_authDbHelper;
    public Context m_context;

    /**
     * The processor Handler passed in as asmProc, kept so that subclasses can post stage messages
     * back to it.
     */
    Handler m_handler;
    /**
     * Reset to zero only when the helper is constructed; nothing in this class increments it.
     */
    int m_wrongPasscodeCnt;

    /**
     * Delegates to the shared static activity, which must have been set by a constructor call
     * first.
     */
    public void returnErrorResponse(){
        m_activity.returnErrorResponseFromHelper();
    }

    public ASMAccessDlgHelper(ASMProcessorActivity activity,
                              ASMDbHelper asmDbHelper,
                              AuthDbHelper authDbHelper,
                              Handler asmProc){

        m_activity = activity;
        m_asmDbHelper = asmDbHelper;
        m_authDbHelper = authDbHelper;
        m_handler = asmProc;
        m_wrongPasscodeCnt = 0;
    }

    /**
     * compareTo returning 0 means the strings are equal, so this is an exact, case-sensitive
     * membership test over PRE_DIALOG_IDS. A null name throws NullPointerException because
     * compareTo is called on it.
     */
    public static boolean isPreDlgHelper(String dlgHelperName) {

        for (String name : AsmConstants.PRE_DIALOG_IDS) {
            if (dlgHelperName.compareTo(name) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * m_context stays null until this is called, because the constructor does not set it.
     */
    public void setContext(Context context) {
        m_context = context;
    }
}
