package com.dalleria.onepass.oms.asm.api.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalleria.onepass.oms.asm.api.ASMProcessorActivity;
import com.dalleria.onepass.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.dalleria.onepass.oms.auth.biometric.TeeFingerprintUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The TEE fingerprint helper asks the TEE (here its stand-in) for a finger before signing and answers the
 * sign stage; with no finger enrolled it refuses (239) without a check. (AAID routing cannot pick this helper:
 * the handlers compare AAIDs with hidden strings, so every pre-dialog AAID goes to the OS fingerprint helper.)
 */
@RunWith(RobolectricTestRunner.class)
public class FingerTeeHelperTest {

    @After
    public void tearDown() {
        // TeeFingerprintUtil is one instance for the whole process. The enrolled flag set here
        // must be cleared, or later tests would see a finger.
        TeeFingerprintUtil.getInstance().setEnrolledFinger(false);
    }

    @Test
    public void signStageIsRefusedWithoutAnEnrolledFingerAndGoesOnWithOne() {
        List<Message> stages = new ArrayList<>();
        Handler asmProc = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                stages.add(Message.obtain(msg));
            }
        };
        ASMAccessOSFingerTeeDlgHelper helper = new ASMAccessOSFingerTeeDlgHelper(new ASMProcessorActivity(), null, null, asmProc);

        assertFalse(helper.isEnrollment(new Bundle()));
        // With no finger enrolled, the helper answers the sign stage with internal error 239 and
        // does no check.
        helper.openAuthenticateInputDialog(new byte[0], new Bundle(), null);
        // Enrolling between the two calls changes only the second answer.
        TeeFingerprintUtil.getInstance().setEnrolledFinger(true);
        assertTrue(helper.isEnrollment(new Bundle()));
        helper.openAuthenticateInputDialog(new byte[0], new Bundle(), null);
        // Both answers are queued on the main looper and read only after idling. Their order
        // follows the order of the calls.
        shadowOf(Looper.getMainLooper()).idle();

        Bundle refused = stages.get(0).getData();
        assertEquals(ASMAuthenticateHandler.Stage08_CallAuthSign, stages.get(0).what);
        assertTrue(refused.getBoolean("final_result"));
        assertTrue(refused.getBoolean("internalerror"));
        // The error code is read as a short, the type it is stored under.
        assertEquals(239, refused.getShort("internalerrorcode"));
        Bundle verified = stages.get(1).getData();
        // With a finger enrolled, the sign stage gets a final result with no internal error.
        assertTrue(verified.getBoolean("final_result"));
        assertFalse(verified.getBoolean("internalerror"));
    }
}
