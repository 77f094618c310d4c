/*
 * Drives one pattern authentication through PatternAuthView and checks that both the view's
 * listener and the caller's Handler receive the result. setUp clears LockManager's static instance
 * by reflection so the test starts with a fresh manager, and the pattern is registered through
 * that manager before the view checks it. Because innerAsyncDlg throws InflateException, the view
 * is built on a ContextWrapper whose inflater returns a bare PatternView carrying the requested
 * resource as its id.
 */
package com.priretec.lockmodule.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.core.LockManager;
import com.priretec.lockmodule.core.PatternEventListener;
import com.priretec.lockmodule.patternlock.PatternView;
import com.dalleria.onepass.pattern.PatternDlgHelper;
import com.dalleria.onepass.pattern.m.PatternResultKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Authentication in the pattern dialog, from PatternDlgHelper to the caller's Handler.
 * The dialog itself cannot open: PatternAuthView.initView inflates through getSystemService("")
 * (hidden), which is null. The test builds the view in code on a context that serves an inflater there.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternAuthViewTest {

    /**
     * The request code is passed only to innerAsyncDlg; the caller's Handler later sees it as the
     * message's what.
     */
    private static final int REQUEST = 5;

    private Activity activity;
    /**
     * Filled on the main looper by the caller Handler and read only after the looper has been
     * idled.
     */
    private final List<Message> messages = new ArrayList<>();
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PatternDesign.getInstance(activity).setDataMode(PatternDesign.MODE_FILE);
        // Clearing the singleton makes getInstance build a new LockManager on this activity, with
        // no pattern or wrong count left from another test.
        Field instance = LockManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void authenticationReportsSuccessToCallerHandler() {
        Handler caller = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Message.obtain copies the message because the looper recycles the original after
                // handleMessage returns, which clears its fields.
                messages.add(Message.obtain(message));
            }
        };
        PatternDlgHelper helper = new PatternDlgHelper(activity, caller, 5);
        // REQUEST reaches the helper only through this call, so the later message whose what
        // equals REQUEST shows that the request code and caller Handler were recorded before
        // inflation threw.
        assertThrows(InflateException.class, () -> helper.innerAsyncDlg(new Bundle(), activity, REQUEST));

        LockManager lockManager = LockManager.getInstance(activity);
        lockManager.reqRegister("[1, 5, 9]".toCharArray());

        // the layout and view names are hidden too: the inflater hands back a pattern view found under id 0
        Context context = new ContextWrapper(activity) {
            @Override
            public Object getSystemService(String name) {
                // Any named service passes through to the activity; only the empty name gets the
                // custom inflater.
                return !name.isEmpty() ? super.getSystemService(name) : new LayoutInflater(this) {
                    @Override
                    public LayoutInflater cloneInContext(Context newContext) {
                        // Returning itself keeps these overrides in use when a clone bound to
                        // another context is requested.
                        return this;
                    }

                    @Override
                    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
                        PatternView patternView = new PatternView(activity);
                        // The view takes the requested resource number as its id, so a lookup by
                        // that number finds it.
                        patternView.setId(resource);
                        return patternView;
                    }
                };
            }
        };
        PatternAuthView view = new PatternAuthView(context);
        view.setAuthenViewResult(new PatternEventListener() {
            @Override
            public boolean onStatus(int status, String text, int count) {
                return true;
            }

            @Override
            public boolean onResult(boolean success, int mode, int count, Bundle bundle) {
                results.add(success + "/" + mode);
                return true;
            }
        });
        // onResult echoes mode 5 back, which the expected "true/5" checks.
        view.setMode(5);

        // The entered pattern equals the registered one, so the check succeeds; the results are
        // delivered through the main looper.
        view.authentication("[1, 5, 9]".toCharArray(), "[1, 5, 9]".toCharArray());
        // Advancing the main looper's clock by 200 ms runs the posted and delayed work, so the
        // listener and the caller Handler both receive their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals("[true/5]", results.toString());
        assertEquals(1, messages.size());
        Message result = messages.get(0);
        assertEquals(REQUEST, result.what);
        // A success carries result code 0, and its result data must be exactly 32 bytes.
        assertEquals(0, result.getData().getInt(PatternResultKeys.resultCodeKey, -1));
        assertEquals(32, result.getData().getByteArray(PatternResultKeys.resultDataKey).length);

        // the result was sent: closing afterwards sends no cancel
        lockManager.sendCancel();
        // Idling delivers anything sendCancel posted; the count staying at one shows no cancel
        // followed the sent result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messages.size());
    }
}
