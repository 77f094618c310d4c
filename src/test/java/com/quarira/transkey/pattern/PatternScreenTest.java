/*
 * Tests the keypad's pattern entry by building the pattern manager around a frame, drawing cells
 * on its view with touch events, and decrypting the cipher data handed to the done or cancel
 * listener. The intent supplies a 16-byte secure key and a minimum of four cells. cells decrypts
 * each 16-byte block and keeps only the cell blocks, so a test can compare the drawn cells
 * directly.
 */
package com.quarira.transkey.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The keypad's pattern screen. Both the screen and the embeddable pattern view are refused while the
 * keypad state is not valid; a pattern drawn on the view behind that check comes back as cipher data.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternScreenTest {
    /**
     * This is the secure key passed in the intent; results are decrypted with the key the result
     * intent carries, not with this array.
     */
    private static final byte[] KEY = { 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 1, 2, 3, 4, 5, 6 };

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Intent> done = new ArrayList<>();
    private final List<Intent> cancelled = new ArrayList<>();

    private TransKeyPatternManager manager(FrameLayout container) {
        Intent intent = new Intent().putExtra("mTK_secureKey", KEY).putExtra("mTK_minCellCount", 4);
        TransKeyPatternManager manager = new TransKeyPatternManager(context, intent, container);
        manager.setiTransKeyActionListener(new ITransKeyActionListener() {
            @Override
            public void done(Intent data) {
                done.add(data);
            }

            @Override
            public void cancel(Intent data) {
                cancelled.add(data);
            }
        });
        manager.patternView.layout(0, 0, 300, 300);   // 100px cells, centers at 50/150/250
        return manager;
    }

    private static void draw(TransKeyPatternView view, int... cells) {
        for (int i = 0; i < cells.length; i++) {
            // The first cell gets a down event and each later cell a move; an up event on the last
            // cell then ends the pattern.
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, cells[i]);
        }
        touch(view, MotionEvent.ACTION_UP, cells[cells.length - 1]);
    }

    private static void touch(TransKeyPatternView view, int action, int cell) {
        long now = SystemClock.uptimeMillis();
        // Cell numbers run row by row, so x comes from the column and y from the row: cell 5 lands
        // at (250, 150).
        MotionEvent event = MotionEvent.obtain(now, now, action, 50 + 100 * (cell % 3), 50 + 100 * (cell / 3), 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    // the cells of the cipher data: blocks [11, cell + 1], decoy blocks [0xff, 0xff] left out
    private static List<Integer> cells(Intent result) {
        TransKeyCipher cipher = new TransKeyCipher("SEED");
        cipher.setSecureKey(result.getByteArrayExtra("mTK_secureKey"));
        byte[] data = Utils.hexToByteArray(result.getStringExtra("mTK_cipherData"));
        List<Integer> cells = new ArrayList<>();
        for (int i = 0; i < data.length; i += 16) {
            byte[] block = cipher.decryptData(Utils.copyOfRange(data, i, i + 16), 16);
            // Java bytes are signed, so a decoy's 0xff reads as -1; any block that is neither a
            // cell nor a decoy fails the test.
            if (block[0] == 11) {
                cells.add(block[1] - 1);
            } else {
                assertEquals(-1, block[0]);
            }
        }
        return cells;
    }

    @Test
    public void theScreenFinishesWithAnErrorWhileTheKeypadStateIsNotValid() {
        Intent intent = new Intent(context, TransKeyPatternActivity.class).putExtra("mTK_minCellCount", 4);
        Activity activity = Robolectric.buildActivity(TransKeyPatternActivity.class, intent).create().get();

        // The activity finishes during create, with result code 0 (canceled) and an error message
        // in its result intent.
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getStringExtra("mTK_errorMessage"));
    }

    @Test
    public void aPatternDrawnBehindTheStateCheckComesBackAsCipherDataOfItsCells() {
        FrameLayout container = new FrameLayout(context);
        TransKeyPatternManager manager = manager(container);
        // Adding the view to the container reports a negative value and adds no child, but the
        // view itself still takes touches.
        assertTrue(manager.addPatternCtrlView(new RelativeLayout.LayoutParams(300, 300)) < 0);
        assertEquals(0, container.getChildCount());

        draw(manager.patternView, 0, 1, 2, 5, 8);

        Intent result = done.get(0);
        // The data length counts the five cells drawn.
        assertEquals(5, result.getIntExtra("mTK_dataLength", -1));
        assertEquals(Arrays.asList(0, 1, 2, 5, 8), cells(result));
    }

    @Test
    public void aPatternShorterThanTheMinimumIsHandedBackAsCancelled() {
        TransKeyPatternManager manager = manager(new FrameLayout(context));
        // Three cells are below the minimum of four set in the intent, so the cipher data goes to
        // cancel instead of done.
        draw(manager.patternView, 3, 4, 5);

        assertTrue(done.isEmpty());
        assertEquals(Arrays.asList(3, 4, 5), cells(cancelled.get(0)));
    }
}
