/*
 * Drives the 3x3 pattern view with synthetic touch events and records what reaches its listener as
 * strings, so each test can compare the whole sequence of events at once. The 300px layout puts
 * cell centers 100px apart. touch builds and dispatches a single event. encode turns cell numbers
 * into the same encoded string the listener reports for a detected pattern.
 */
package com.priretec.lockmodule.patternlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatternViewTest {

    private PatternView view;
    /**
     * Filled by the listener set up in setUp; JUnit builds a new instance for each test, so every
     * test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        view = new PatternView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 300, 300);   // 100px cells, centers at 50/150/250
        view.setOnPatternListener(new PatternListener() {
            @Override
            public void onPatternStart() {
                events.add("start");
            }

            @Override
            public void onPatternCleared() {
                events.add("cleared");
            }

            @Override
            public void onPatternCellAdded(List<PatternCell> pattern) {
                events.add("added" + pattern.size());
            }

            @Override
            public void onPatternDetected(List<PatternCell> pattern) {
                events.add("detected" + PatternCodec.encode(pattern));
            }
        });
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and meta state is 0; the event is recycled
        // as soon as dispatchTouchEvent returns.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Cell numbers run row by row, so 5 becomes row 1, column 2, and 8 becomes row 2, column 2.
     */
    private static String encode(int... cells) {
        List<PatternCell> pattern = new ArrayList<>();
        for (int cell : cells) {
            pattern.add(PatternCell.of(cell / 3, cell % 3));
        }
        return PatternCodec.encode(pattern);
    }

    @Test
    public void drawnPatternReachesListenerAsCells() {
        // L shape: top row left to right, then down the right column
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 150, 50);
        touch(MotionEvent.ACTION_MOVE, 200, 100);   // between cells: no hit
        touch(MotionEvent.ACTION_MOVE, 250, 50);
        touch(MotionEvent.ACTION_MOVE, 250, 150);
        touch(MotionEvent.ACTION_MOVE, 250, 250);
        touch(MotionEvent.ACTION_UP, 250, 250);

        // The expected sequence is one start, then one added event per cell carrying the pattern's
        // size so far, then a single detected event on release with all five cells.
        assertEquals("[start, added1, added2, added3, added4, added5, detected" + encode(0, 1, 2, 5, 8) + "]",
                events.toString());
    }

    @Test
    public void skippedMiddleCellIsAddedAndNextTouchClears() {
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // The move goes straight from the top-left center to the bottom-right center and passes
        // over the middle cell, which the view adds on its own, giving cells 0, 4, 8.
        touch(MotionEvent.ACTION_MOVE, 250, 250);
        touch(MotionEvent.ACTION_UP, 250, 250);
        assertTrue(events.toString(), events.contains("detected" + encode(0, 4, 8)));

        events.clear();
        touch(MotionEvent.ACTION_DOWN, 5, 5);   // outside every cell
        assertEquals("[cleared]", events.toString());
        // Clearing also resets the drawn-cell lookup, checked here for the middle cell.
        assertFalse(view.mPatternDrawLookup[1][1]);
    }

    @Test
    public void disabledInputAndWrongMode() {
        view.setInputEnabled(false);
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // With input disabled, the down event starts no pattern and nothing reaches the listener.
        assertTrue(events.isEmpty());

        view.setInputEnabled(true);
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);
        view.setDisplayMode(DisplayMode.WRONG);
        assertEquals(view.errorColor, view.paintColor);
        // Clearing the pattern puts the view back in the correct mode with the normal line color.
        view.clearPattern();
        assertEquals(DisplayMode.CORRECT, view.mDisplayMode);
        assertEquals(view.lineColor, view.paintColor);
    }
}
