package com.dalleria.onepass.oms.asm.api.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.InflateException;

import com.dalleria.onepass.oms.TestAuthenticator;
import com.dalleria.onepass.oms.asm.api.ASMProcessorActivity;
import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.core.LockManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests for an authenticator outside the ASM's own (pre-dialog) AAIDs go to the SDK helper, which opens the
 * pattern dialog (the ASM's own AAIDs are hidden strings, so a plain AAID always takes this path). The dialog
 * cannot show (PatternAuthView inflates through getSystemService(""), a hidden name); the pattern it would hand
 * over is given to LockManager, and its result reaches the handler's check stage. (A register request stops before
 * the helper: ASMRegisterHandler's first stage Base64-encodes the key id, and Base64Codec.encodeToString names its
 * charset by a hidden string.)
 */
@RunWith(RobolectricTestRunner.class)
public class PatternVerificationTest {

    private final List<Bundle> responses = new ArrayList<>();
    private Activity activity;
    private ASMProcessorActivity asm;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestAuthenticator.reset();
        TestAuthenticator.install(activity);
        // patterns kept in memory (file mode): in DB mode the pattern store's database name is hidden ("")
        PatternDesign.getInstance(activity).setDataMode(PatternDesign.MODE_FILE);
        Field instance = LockManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        asm = new ASMProcessorActivity();
        asm.setFidoClientResponseHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                responses.add(msg.getData());
            }
        });
    }

    @After
    public void tearDown() {
        PatternDesign.getInstance(activity).setDataMode(PatternDesign.MODE_DB);
    }

    private void request(String json) {
        Bundle extras = new Bundle();
        extras.putString("message", json);
        asm.process(extras, 7, activity);
    }

    private int statusCode(int index) throws Exception {
        return new JSONObject(responses.get(index).getString("message")).getInt("statusCode");
    }

    @Test
    public void signOpensThePatternDialogAndItsResultGoesToTheCheckStage() throws Exception {
        String sign = "{\"requestType\":\"Authenticate\",\"asmVersion\":{\"major\":1,\"minor\":0},\"authenticatorIndex\":0,"
                + "\"args\":{\"appID\":\"https://app.example\",\"keyIDs\":[\"a2V5\"],\"finalChallenge\":\"ZmM\"}}";
        // no pattern yet: the enrollment is reset and the request ends as not enrolled (239)
        request(sign);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(239, statusCode(0));
        // with no key IDs the request looks for all the key handles, and ends the same way
        request(sign.replace("\"keyIDs\":[\"a2V5\"],", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(239, statusCode(1));

        LockManager.getInstance(activity).reqRegister("0125".toCharArray());
        request(sign);
        assertThrows(InflateException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        // the dialog closed without a pattern: the check stage ends the request as cancelled (3)
        LockManager.getInstance(activity).sendCancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, statusCode(2));
    }
}
