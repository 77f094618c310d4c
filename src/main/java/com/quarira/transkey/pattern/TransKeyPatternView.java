/*
 * Extends the base pattern grid so that each touched cell is encrypted into viewData.cipherData as
 * a 16-byte block. addCellToPattern may first add a decoy block and then always adds the real one.
 * appendCell grows cipherData one block at a time and counts only real cells in dataLength.
 * handleActionUp calls viewData.reset() and zeroes the block count. The cipher and viewData are
 * set from outside and must both be present before the first touch.
 */
package com.quarira.transkey.pattern;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyViewData;
import com.priretec.lockmodule.patternlock.PatternCell;
import com.priretec.lockmodule.patternlock.PatternView;
import com.quarira.transkey.util.DebugLog;
import com.quarira.transkey.util.RandomGenerator;

public class TransKeyPatternView extends PatternView {

    public TransKeyViewData viewData;
    public TransKeyCipher cipher;

    private View selfView;

    private final String tag = getClass().getSimpleName();

    /**
     * Counts every stored block, real or decoy, and sizes the next array, so it must match
     * cipherData.length / 16.
     */
    private int cellCount = 0;
    /**
     * nextInt(10) yields 0 to 9, so values 0 to 4 pass, which gives each cell a 50% chance of a
     * decoy attempt.
     */
    private final int decoyChance = 5;

    public TransKeyPatternView(Context context) {
        this(context, null);
    }

    public TransKeyPatternView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public TransKeyPatternView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        selfView = this;

    }

    @Override
    public void handleActionUp() {
        super.handleActionUp();

        viewData.reset();
        // Returning to zero makes the next stroke's first block replace cipherData rather than
        // append to it.
        cellCount = 0;
    }

    @Override
    public void addCellToPattern(PatternCell newCell) {
        // For example, a draw of 3 tries a decoy first, so decoys can appear between real blocks;
        // a draw of 7 adds only the real block.
        if (RandomGenerator.getInstance().nextInt(10) < decoyChance) {
                /* we have decoy chance to add the cell */
            appendCell(newCell, true);
        }
            /* now we should add the real cell */
        appendCell(newCell, false);

        super.addCellToPattern(newCell);
    }

    /**
     * Encrypts the cell, or a decoy entry, and appends it to the cipher data.
     * Decoy entries are only added when random padding is enabled.
     */
    private void appendCell(PatternCell cell, Boolean isDecoy) {
        // Without random padding, decoys are never stored, so the draw above has no effect.
        if (isDecoy && !viewData.padRandom) {
            return;
        }

        // Negative indices are skipped, except -4, which is encoded like any other cell.
        if (cell.index < 0 && cell.index != -4) {
            return;
        }
        byte[] bytesOfStuffToEncrypt = new byte[16];
        if (isDecoy) {
            /* 0xFF 0xFF marks a decoy entry */
            bytesOfStuffToEncrypt[0] = -1;
            bytesOfStuffToEncrypt[1] = -1;
        } else {
            // Real blocks use 11 as their first byte; index 0 becomes 1 and index 8 becomes 9 in
            // the second byte.
            bytesOfStuffToEncrypt[0] = (byte) 11;
         /* cell index is stored one-based */
            bytesOfStuffToEncrypt[1] = (byte) (cell.index + 1);
        }

        // Bytes 2 to 15 are random only with padRandom; otherwise they stay zero.
        if (viewData.padRandom) {
            RandomGenerator random = RandomGenerator.getInstance();
            byte[] pad = new byte[14];
            random.nextBytes(pad);

            System.arraycopy(pad, 0, bytesOfStuffToEncrypt, 2, 14);
        }

        try {
            byte[] encrypted = cipher.encryptData(bytesOfStuffToEncrypt, 16);
            // The array sizing assumes 16-byte encrypted blocks: at cellCount 2 a 48-byte array is
            // built, the old 32 bytes are copied, and the new block goes at offset 32.
            if (cellCount > 0) {
                /* we are not in first call so we should update the cipher
                 * data
                 */

                byte[] combined = new byte[16 * (cellCount + 1)];
                System.arraycopy(viewData.cipherData, 0, combined, 0,
                        viewData.cipherData.length);
                System.arraycopy(encrypted, 0, combined, viewData.cipherData.length,
                        encrypted.length);
                viewData.cipherData = combined;

            } else {
       /* we are in first call so we put the value as
            first cipher value */
                viewData.cipherData = encrypted;
            }
            // Only real cells count toward dataLength, which buildResultIntent uses to decide how
            // much padding to add.
            if (!isDecoy) {
                viewData.dataLength++;
            }
            cellCount++;
        } catch (Exception e) {

            // On failure the block is dropped and cellCount is unchanged, so the count still
            // matches cipherData.
            DebugLog.log(tag, e.getStackTrace().toString());
        }

    }

    public void setTransKeyCipher(TransKeyCipher cipher) {
        this.cipher = cipher;
    }

    public TransKeyViewData getTransKeyViewData() {
        return viewData;
    }

    public TransKeyCipher getTransKeyCipher() {
        return cipher;
    }

    public void setTransKeyViewData(TransKeyViewData viewData) {
        this.viewData = viewData;
    }

    public void setTalkBack(boolean talkBack) {
        this.talkBack = talkBack;
    }

    /**
     * paintColor is set along with lineColor, so the drawing colour follows the line colour.
     */
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        this.paintColor = this.lineColor;
    }

    public void setPatternColor(int primaryColor, int secondaryColor) {
        this.patternColor = primaryColor;
        this.secondaryColor = secondaryColor;
    }

    @Override
    public void setInStealthMode(boolean isInStealthMode) {
        super.setInStealthMode(isInStealthMode);
    }


}
