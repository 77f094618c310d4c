package com.priretec.lockmodule.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.model.PatternData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Patterns kept through PatternInfoHelper. File mode only: in DB mode DatabaseHelper opens a database
 * named "" (hidden), which getDatabasePath refuses, so nothing is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class LockManagerTest {

    private Context context;
    private PatternDesign design;
    private LockManager lockManager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        design = PatternDesign.getInstance(context);
        design.setDataMode(PatternDesign.MODE_FILE);
        Field instance = LockManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        lockManager = LockManager.getInstance(context);
    }

    private static char[] first() {
        return "[1, 2, 3, 6]".toCharArray();
    }

    private static char[] second() {
        return "[7, 5, 3]".toCharArray();
    }

    @Test
    public void registerCheckAndChange() {
        // PatternFileStore writes under the hidden key "" and writeProperty refuses an empty key:
        // the pattern is kept in memory only and the registration reports false.
        assertFalse(lockManager.reqRegister(first()));
        assertTrue(lockManager.isRegistered());
        assertTrue(lockManager.reqLocalRemoteAuth(first(), false));
        assertFalse(lockManager.reqLocalRemoteAuth(second(), false));

        lockManager.setWrongCount(2);
        lockManager.reqRegister(second());
        assertEquals(0, lockManager.getWrongCount());
        assertTrue(lockManager.reqLocalRemoteAuth(second(), false));
        assertFalse(lockManager.reqLocalRemoteAuth(first(), false));
    }

    @Test
    public void aKeptRecordLoadsWithItsTagAndWithoutResolveFieldsAndAFailedRemovalIsReported() {
        PatternInfoHelper store = new PatternInfoHelper(context, "patterns", PatternDesign.MODE_FILE);
        // a null resolve field leaves its key out of the record
        store.savePattern(new PatternData(1, "tag-1", "hash", "salt", 0, "0", null, null, null));
        assertEquals("tag-1", store.getPattern(1).getSessionTag());
        // the store cannot write under its hidden key "", so the removal is not kept
        assertFalse(store.deletePattern(1));
        // a file store removes nothing by name
        assertFalse(store.deletePatternByName("tag-1"));
    }

    @Test
    public void wrongCountLocksAtTheLimit() {
        assertFalse(lockManager.reqLocalRemoteAuth(first(), false));
        assertEquals(PatternLockStatus.STATUS_NOT_REGISTERED, lockManager.statusProvider.getStatus());

        lockManager.reqRegister(first());
        lockManager.setWrongCount(design.getMaxWrongCnt() - 1);
        assertEquals(PatternLockStatus.STATUS_NORMAL, lockManager.currentStatus);
        assertTrue(lockManager.reqLocalRemoteAuth(first(), false));

        lockManager.setWrongCount(design.getMaxWrongCnt());
        assertEquals(PatternLockStatus.STATUS_LOCKED, lockManager.currentStatus);
        assertFalse(lockManager.reqLocalRemoteAuth(first(), false));

        // PatternDialog.lockAndDismiss resets the count once the limit is reported
        lockManager.setWrongCount(0);
        assertTrue(lockManager.reqLocalRemoteAuth(first(), false));
    }

    @Test
    public void remoteCheckReplyReachesCallbackHandler() throws Exception {
        final List<Integer> replies = new ArrayList<>();
        lockManager.setCallbackHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                replies.add(message.what);
            }
        });
        lockManager.reqRegister(first());
        assertTrue(lockManager.reqLocalRemoteAuth(first(), true));

        // HttpRequestThread sets the hidden request method "" and always replies with an error;
        // the reply still goes ServerResponseHandler -> PatternMessageHandler -> callbackHandler.
        for (int i = 0; i < 100 && replies.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[" + LockManager.REQUEST_AUTH + "]", replies.toString());
    }
}
