/*
 * Immutable position of one cell in the 3x3 pattern grid, holding the row, the column and a
 * derived index; of builds a fresh instance on each call.
 */
package com.priretec.lockmodule.patternlock;

import com.priretec.lockmodule.core.ErrorMessages;
import com.priretec.lockmodule.core.PatternProcessor;

public final class PatternCell {
    public static final int SIZE = 14;
    final int row;
    final int column;
    /** 0-based index in the 3x3 grid, row-major (row * 3 + column). */
    public final int index;

    private PatternCell(int row, int column) {
    		this.row = row;
    		this.column = column;
    		// Assumes row and column each lie in 0..2, which gives indexes 0..8; for example, row
    		// 2, column 1 gives 7.
    		this.index = row * 3 + column;
    }

    public int getRow() {
    		return row;
    }

    public int getColumn() {
    		return column;
    }

    public static PatternCell of(int row, int column)
    {
      return new PatternCell(row, column);
    }
    
    @Override
    public String toString() {
    	return ErrorMessages.decodeString("") + row + PatternProcessor.xorDecode("") + column + ErrorMessages.decodeString("");
    }
    
    public char[] getEmptyChars() {
    	return new char[]{};
    }
}
