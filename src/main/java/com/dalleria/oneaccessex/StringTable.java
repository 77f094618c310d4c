/*
 * Holds a static table of seven labels at indexes 0 to 6, built once when the class loads from
 * values returned by a helper call; the private constructor blocks instances.
 */
package com.dalleria.oneaccessex;

import android.util.SparseArray;

class StringTable {

    static final SparseArray<String> labels = new SparseArray<>(7);

    static {
        labels.put(0, androidx.databinding.library.baseAdapters.BR.J(""));
        labels.put(1, androidx.databinding.library.baseAdapters.BR.J(""));
        labels.put(2, androidx.databinding.library.baseAdapters.BR.J(""));
        labels.put(3, androidx.databinding.library.baseAdapters.BR.J(""));
        labels.put(4, androidx.databinding.library.baseAdapters.BR.J(""));
        labels.put(5, androidx.databinding.library.baseAdapters.BR.J(""));
        labels.put(6, androidx.databinding.library.baseAdapters.BR.J(""));
    }

    private StringTable() {
    }

}
