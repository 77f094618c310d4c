package com.priretec.lockmodule.patternlock;

/**
 * How the pattern view shows the pattern drawn.
 */
public enum DisplayMode {
    /**
     * The pattern is correct: dots and path in their own colors.
     */
    CORRECT,
    /**
     * The pattern is replayed dot by dot.
     */
    ANIMATE,
    /**
     * The pattern is wrong: dots and path in the error color, shown even in stealth mode.
     */
    WRONG,
    /**
     * The regular look, as while drawing (same colors as {@link #CORRECT}).
     */
    DEFAULT
}
