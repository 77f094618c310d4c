/*
 * J returns its argument unchanged; the class holds nothing else.
 */
package androidx.databinding.library.baseAdapters;

public class BR {
    public static String J(String s) {
        return s;
    }
}
