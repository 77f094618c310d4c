package com.dalleria.auth.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.EditText;

import com.dalleria.oms.OMSPinManager;
import com.dalleria.onepass.oms.asm.api.ASMProcessorActivity;
import com.dalleria.onepass.oms.asm.api.dialog.ASMAccessPinDlgHelper;
import com.quarira.transkey.ITransKeyActionListenerEx;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The PIN helper opens the PIN screen; the screen cannot be built: onCreate finds its layout and views by hidden
 * names (""), and the keypad is behind its licence state. The tests begin behind those stops.
 */
@RunWith(RobolectricTestRunner.class)
public class PinVerificationTest {

    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        OMSPinManager.SetVerifyCount(1);
    }

    @Test
    public void helperOpensTheScreenToEnrolAndToVerifyWithTheAsmReceiver() {
        ASMAccessPinDlgHelper helper = new ASMAccessPinDlgHelper(new ASMProcessorActivity(), null, null, new Handler(Looper.getMainLooper()));
        helper.setContext(host);
        Bundle request = new Bundle();
        request.putString("aaid", "");

        helper.openSetupDialog(new byte[0], new Bundle(), request);
        Intent enrol = shadowOf(host).getNextStartedActivity();
        helper.openAuthenticateInputDialog(new byte[0], new Bundle(), request);
        Intent verify = shadowOf(host).getNextStartedActivity();

        assertEquals(OnePassPinActivity.class.getName(), enrol.getComponent().getClassName());
        assertEquals(1, enrol.getIntExtra(OnePassPinActivity.requestExtra, -1));
        assertEquals(2, verify.getIntExtra(OnePassPinActivity.requestExtra, -1));
        assertTrue(enrol.getParcelableExtra(OnePassPinActivity.extraName) instanceof ResultReceiver);
        // its layout is named by a hidden string: getIdentifier("", "") is 0
        assertThrows(Resources.NotFoundException.class, () -> Robolectric.buildActivity(OnePassPinActivity.class, enrol).create());
    }

    @Test
    public void aPinThatDoesNotUnwrapIsCountedAndAtTheLimitTheScreenEndsLocked() throws Exception {
        OMSPinManager.SetVerifyCount(1);
        List<Bundle> results = new ArrayList<>();
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                assertEquals(ASMProcessorActivity.DIALOG_RESULT, resultCode);
                results.add(resultData);
            }
        };
        OnePassPinActivity screen = Robolectric.buildActivity(OnePassPinActivity.class).get();
        screen.inputMode = 2;
        // what onCreate would read from the intent; the request's salt goes under the screen's hidden name
        Bundle request = new Bundle();
        request.putByteArray("", new byte[16]);
        set(screen, "resultReceiver", receiver);
        set(screen, "requestBundle", request);

        // no check value is enrolled for the request: the key from the PIN unwraps nothing
        screen.onSuccess(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(5, results.get(0).getBundle("").getInt(""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theFieldsFollowTheKeypadPastTheLastDigitAndAfterClearAll() throws Exception {
        OnePassPinActivity screen = Robolectric.buildActivity(OnePassPinActivity.class).get();
        EditText[] fields = new EditText[6];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new EditText(host);
        }
        set(screen, "pinFields", fields);
        set(screen, "pinLength", 6);
        set(screen, "filledCount", 6);

        // one more digit than there are fields is not marked
        screen.input(ITransKeyActionListenerEx.INPUT_KEY);
        screen.input(ITransKeyActionListenerEx.INPUT_CLEAR_ALL);
        // after clear all, the next digit fills the first field
        screen.input(ITransKeyActionListenerEx.INPUT_KEY);
        assertEquals(Boolean.TRUE, fields[0].getTag());
        assertNull(fields[1].getTag());
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = OnePassPinActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
