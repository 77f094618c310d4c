/*
 * Builds a table sized to the current number of Method constants. It holds case numbers 1 to 4 for
 * four known constants, and every other slot stays 0.
 */
package com.dalleria.onepass.client;

class RequestMethodSwitchMap {
    // Maps each OnePassRequest.Method ordinal to its switch case index.
    static final int[] SWITCHES = new int[OnePassRequest.Method.values().length];

    static {
        // Each assignment has its own guard, so a constant that no longer exists throws
        // NoSuchFieldError and leaves only its own slot at 0.
        try {
            SWITCHES[OnePassRequest.Method.DEFAULT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCHES[OnePassRequest.Method.TRANSACTION_ID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCHES[OnePassRequest.Method.PUSH_MESSAGE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCHES[OnePassRequest.Method.QR_CODE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
