/*
 * Parcelable snapshot of a pattern view's grid size, serialized pattern, display mode and input
 * flags, used by View state saving and restoring. The values are fixed at construction. They
 * round-trip through writeToParcel and the Parcel constructor in one shared order.
 */
package com.priretec.lockmodule.patternlock;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class PatternSavedState extends View.BaseSavedState {
    // Read from the Parcel in the same order as written in writeToParcel.
    private final int rowCount;
    private final int columnCount;
    /**
     * May be null; writeString and readString carry null through unchanged.
     */
    private final String pattern;
    private final int displayMode;
    private final boolean inputEnabled;
    private final boolean inProgress;

    PatternSavedState(Parcelable superState, int rowCount,
                      int columnCount, String pattern, int displayMode,
                      boolean inputEnabled, boolean inProgress) {
        super(superState);

        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.pattern = pattern;
        this.displayMode = displayMode;
        this.inputEnabled = inputEnabled;
        this.inProgress = inProgress;
    }

    /**
     * Called through CREATOR. super(in) must run first so the parent's state is consumed before
     * these fields are read.
     */
    PatternSavedState(Parcel in) {
        super(in);
        this.rowCount = in.readInt();
        this.columnCount = in.readInt();
        this.pattern = in.readString();
        this.displayMode = in.readInt();
        // readValue returns the boxed Boolean that writeValue stored, which is then unboxed.
        this.inputEnabled = (Boolean) in.readValue(null);
        this.inProgress = (Boolean) in.readValue(null);
    }

    /**
     * @return The row count of the pattern
     */
    public int getRowCount() {
        return rowCount;
    }

    /**
     * @return The column count of the pattern
     */
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * @return The serialized pattern
     */
    public String getPattern() {
        return pattern;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * @return is input enabled?
     */
    public boolean isInputEnabled() {
        return inputEnabled;
    }

    /**
     * @return is in progress?
     */
    public boolean isInProgress() {
        return inProgress;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent state goes first, matching the Parcel constructor. Any reordering here needs the
        // same change there, or every later field reads the wrong bytes.
        super.writeToParcel(dest, flags);
        dest.writeInt(rowCount);
        dest.writeInt(columnCount);
        dest.writeString(pattern);
        dest.writeInt(displayMode);
        dest.writeValue(inputEnabled);
        dest.writeValue(inProgress);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild the object from a Parcel.
     */
    public static final Creator<PatternSavedState> CREATOR =
            new PatternSavedStateCreator();
}
