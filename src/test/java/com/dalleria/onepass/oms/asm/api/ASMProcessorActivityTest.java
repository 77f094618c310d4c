/*
 * Calls ASMProcessorActivity as a plain object, without launching it, against the test
 * authenticator installed into fresh stores. process takes the request JSON in a Bundle, and its
 * answer reaches a main-looper Handler that copies each Message into answers. Each test parses the
 * answer's message text with GetInfoResponse. getInfo is also called on a second instance with no
 * handler, and it answers in the returned Intent.
 */
package com.dalleria.onepass.oms.asm.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalleria.onepass.oms.TestAuthenticator;
import com.dalleria.onepass.oms.asm.command.GetInfoResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The ASM as the client calls it: process(extras, requestCode, context) answers on the client's Handler,
 * getInfo(context, intent) answers at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ASMProcessorActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test, so answers and asm start empty each time.
     */
    private final List<Message> answers = new ArrayList<>();
    private final ASMProcessorActivity asm = new ASMProcessorActivity();

    @Before
    public void setUp() throws Exception {
        // Resetting first keeps one test's installed rows from carrying into the next.
        TestAuthenticator.reset();
        TestAuthenticator.install(context);
        asm.setFidoClientResponseHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // A copy is kept because the looper recycles the original message after
                // handleMessage returns.
                answers.add(Message.obtain(message));
            }
        });
    }

    private Message process(String request) {
        Bundle extras = new Bundle();
        extras.putString("message", request);
        asm.process(extras, 7, context);
        // Idling delivers the queued answer before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one answer is expected per request.
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void getInfoListsTheInstalledAuthenticatorBothWays() throws Exception {
        Message answer = process("{\"requestType\":\"GetInfo\",\"asmVersion\":{\"major\":1,\"minor\":0}}");
        // The answer's what carries back the request code given to process.
        assertEquals(7, answer.what);
        GetInfoResponse response = GetInfoResponse.parse(answer.getData().getString("message"));
        assertEquals(0, response.getStatusCode());
        assertEquals(TestAuthenticator.AAID, response.getResponseData().getAuthenticators()[0].getAaid());

        Intent intent = new Intent().putExtra("message", "{\"requestType\":\"GetInfo\"}");
        // This instance has no handler set, yet getInfo still answers in the returned Intent.
        response = GetInfoResponse.parse(new ASMProcessorActivity().getInfo(context, intent).getStringExtra("message"));
        assertEquals(TestAuthenticator.AAID, response.getResponseData().getAuthenticators()[0].getAaid());
    }

    @Test
    public void anUnknownRequestTypeIsAnError() throws Exception {
        Message answer = process("{\"requestType\":\"Rename\",\"authenticatorIndex\":0}");
        // GetInfoResponse is used here only to read the status code, which is 1 for a request type
        // the ASM does not handle.
        assertEquals(1, GetInfoResponse.parse(answer.getData().getString("message")).getStatusCode());
        assertEquals(-1, answer.getData().getInt("resultCode"));
    }
}
