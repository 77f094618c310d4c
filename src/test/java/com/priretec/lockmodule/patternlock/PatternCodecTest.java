/*
 * Checks that a list of grid cells serializes to one byte per cell, and that its encoded form
 * decodes back to the same cells with the same row, column and index.
 */
package com.priretec.lockmodule.patternlock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatternCodecTest {

    @Test
    public void roundTrip() {
        List<PatternCell> pattern = Arrays.asList(PatternCell.of(0, 0), PatternCell.of(0, 1),
                PatternCell.of(0, 2), PatternCell.of(1, 2), PatternCell.of(2, 2));

        // Each byte is row * 3 + column on the 3x3 grid, in drawing order: cell (1, 2) gives 5 and
        // cell (2, 2) gives 8.
        assertArrayEquals(new byte[]{0, 1, 2, 5, 8}, PatternCodec.serialize(pattern));

        List<PatternCell> decoded = PatternCodec.decode(PatternCodec.encode(pattern));
        assertEquals(pattern.size(), decoded.size());
        for (int i = 0; i < pattern.size(); i++) {
            assertEquals(pattern.get(i).getRow(), decoded.get(i).getRow());
            assertEquals(pattern.get(i).getColumn(), decoded.get(i).getColumn());
            assertEquals(pattern.get(i).index, decoded.get(i).index);
        }
    }
}
