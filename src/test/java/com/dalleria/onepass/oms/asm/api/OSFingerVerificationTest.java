package com.dalleria.onepass.oms.asm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;

import com.dalleria.onepass.oms.asm.api.dialog.ASMAccessOSFingerDlgHelper;
import com.dalleria.onepass.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.dalleria.onepass.oms.auth.biometric.BiometricPromptMainAcitivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The OS fingerprint helper shows the biometric prompt (Robolectric's shadow is the sensor); the prompt's result
 * comes back to the waiting stage, which hands it to the helper again, and the helper answers the check stage. Robolectric has no Android KeyStore, so the fingerprint key cannot be had: wrapfail.
 */
@RunWith(RobolectricTestRunner.class)
public class OSFingerVerificationTest {

    @Test
    @SuppressWarnings("deprecation")
    public void promptResultReachesTheHelperAndTheCheckStage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<Message> stages = new ArrayList<>();
        ASMProcessorActivity asm = new ASMProcessorActivity();
        // m_handler takes the place of the ASM's stage handler. Every stage message is copied into
        // stages in the order it arrives.
        asm.m_handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                stages.add(Message.obtain(msg));
            }
        };
        // The helper answers on the same handler, so the prompt's result and the check stage's
        // answer land in one list.
        ASMAccessOSFingerDlgHelper helper = new ASMAccessOSFingerDlgHelper(asm, null, null, asm.m_handler);
        helper.setContext(host);

        FingerprintManager fingerprints = host.getSystemService(FingerprintManager.class);
        // isEnrollment stays false until the shadow sensor reports both hardware and an enrolled
        // finger.
        assertFalse(helper.isEnrollment(new Bundle()));
        ShadowFingerprintManager sensor = Shadow.extract(fingerprints);
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        assertTrue(helper.isEvaluate(new Bundle()) && helper.isEnrollment(new Bundle()));

        // With empty results the helper does not answer yet. Instead it starts the biometric
        // prompt activity.
        helper.openAuthenticateInputDialog(new byte[0], new Bundle(), new Bundle());
        Intent prompt = shadowOf(host).getNextStartedActivity();
        assertEquals(BiometricPromptMainAcitivity.class.getName(), prompt.getComponent().getClassName());
        // Robolectric's Parcel carries no binder, so the ASM's cloned receiver cannot answer here: a plain one
        // hands the result to the waiting stage as ASMProcessorActivity's does
        prompt.putExtra(BiometricPromptMainAcitivity.EXTRA_RECEIVER, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                Message msg = asm.m_handler.obtainMessage();
                msg.setData(resultData.getBundle("data"));
                asm.m_handler.sendMessage(msg);
            }
        });
        // Building the activity from the recorded intent shows the prompt, and the shadow then
        // completes the current session successfully.
        Robolectric.buildActivity(BiometricPromptMainAcitivity.class, prompt).setup();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // Idling delivers the result that the receiver posted to m_handler.
        shadowOf(Looper.getMainLooper()).idle();

        // stages[0] is the prompt result handed back by the receiver, and after a successful
        // prompt it carries resultCode 0.
        Bundle screenResult = stages.get(0).getData();
        assertEquals(0, screenResult.getInt("resultCode", -1));
        // Given the prompt's result, the helper answers the check stage instead of starting
        // another prompt.
        helper.openAuthenticateInputDialog(new byte[0], screenResult, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ASMAuthenticateHandler.Stage04_CheckUserVerification, stages.get(1).what);
        // wrapfail is set because the fingerprint key cannot be had.
        assertTrue(stages.get(1).getData().getBoolean("wrapfail"));
    }
}
