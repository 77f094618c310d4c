/*
 * Runs one unit of background work and compares loopers to check two things: the work step runs
 * off the main thread, and the screen update then runs on it.
 */
package com.quarira.transkey.cmvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The background work that the crypto module runs in. */
@RunWith(RobolectricTestRunner.class)
public class CmvpWorkTest {

    @Test
    public void aWorkRunsOffTheMainThreadAndThenUpdatesTheScreenOnIt() throws Exception {
        // This list is thread-safe because doWork appends from the worker thread while the test
        // thread reads.
        List<String> calls = new CopyOnWriteArrayList<>();
        CountDownLatch worked = new CountDownLatch(1);
        CMVPWork work = new CMVPWork(RuntimeEnvironment.getApplication(), new BackWork_Type() {
            @Override
            public void doWork() {
                calls.add(Looper.myLooper() == Looper.getMainLooper() ? "work on main" : "work");
                worked.countDown();
            }

            @Override
            public void updateGUI() {
                calls.add(Looper.myLooper() == Looper.getMainLooper() ? "gui" : "gui off main");
            }
        });
        work.StartWork(true);
        assertTrue(worked.await(5, TimeUnit.SECONDS));
        // The latch only shows that doWork ran. The short sleep gives the worker time to hand the
        // screen update to the main looper, and idle then runs it there.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("work", "gui"), calls);
    }
}
