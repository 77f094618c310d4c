package com.quarira.transkey.pattern;

/**
 * Why a drawn pattern is refused.
 */
public enum PatternErrorType {
    // fewer cells than the screen asks for
    TOO_SHORT
}
