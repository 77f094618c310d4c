/*
 * Opens PatternDlgHelper in register mode with a caller Handler and lets the dialog's inflation
 * fail. It then drives LockManager by hand to show which results reach the Handler and with which
 * codes. Each delivered message becomes one list entry, written as what, result code and
 * transaction_id joined by colons.
 */
package com.dalleria.onepass.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.InflateException;

import com.priretec.lockmodule.core.LockManager;
import com.dalleria.onepass.pattern.m.PatternResultKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Register mode: the dialog cannot open (PatternAuthView.initView inflates through
 * getSystemService(""), a hidden name, which is null); the results it would send still reach the Handler.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternDlgHelperTest {

    @Test
    public void cancelAndTryCountOverReachCallerHandler() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> results = new ArrayList<>();
        Handler caller = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                Bundle data = message.getData();
                results.add(message.what + ":" + data.getInt(PatternResultKeys.resultCodeKey)
                        + ":" + data.getString("transaction_id"));
            }
        };

        PatternDlgHelper helper = new PatternDlgHelper(activity, caller, 4);
        // The last argument becomes message.what of each result, which is why both expected
        // entries start with 5.
        assertThrows(InflateException.class, () -> helper.innerAsyncDlg(new Bundle(), activity, 5));

        LockManager lockManager = LockManager.getInstance(activity);
        lockManager.sendCancel();
        // Two cancels are sent but only one result with code 1 is expected, so the repeated cancel
        // adds no message.
        lockManager.sendCancel();

        lockManager.setSendResult(true);
        // The extra given to sendTryCnt travels with the result, so the try-count entry shows
        // transaction_id T1 next to code 254, while the cancel entry has null.
        Bundle extra = new Bundle();
        extra.putString("transaction_id", "T1");
        lockManager.sendTryCnt(extra);
        // Results are posted to the main looper, so it is idled before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[5:1:null, 5:254:T1]", results.toString());
    }
}
