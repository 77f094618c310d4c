/*
 * Sends the crypto code's debug output to the Android log under one tag. All text-style methods
 * share one helper, and all byte-array methods share another that renders the bytes as spaced
 * lowercase hex. Both helpers write only while the tag is loggable at DEBUG, while logError always
 * writes at ERROR level.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import android.util.Log;

/**
 * Debug output of the crypto library. Lines are written only while the tag is loggable at DEBUG
 * (adb shell setprop log.tag.Crypto DEBUG), as they may hold key material.
 */
public class DebugLog {
    static final String TAG = "Crypto";

    public static void log(String message) {
        text("", message);
    }

    public static void log(String label, String message) {
        text(label, message);
    }

    public static void logMessage(String message) {
        text("", message);
    }

    public static void logLine(String message) {
        text("", message);
    }

    public static void print(String message) {
        text("", message);
    }

    public static void trace(String message) {
        text("", message);
    }

    public static void logText(String label, String message) {
        text(label, message);
    }

    public static void logPair(String label, String message) {
        text(label, message);
    }

    public static void debug(String label, String message) {
        text(label, message);
    }

    public static void dump(String label, String message) {
        text(label, message);
    }

    public static void dump(String label, byte[] data) {
        bytes(label, data);
    }

    public static void logBytes(String label, byte[] data) {
        bytes(label, data);
    }

    public static void hexDump(String label, byte[] data) {
        bytes(label, data);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    /**
     * label and message are joined with no separator, so callers add their own spacing.
     */
    private static void text(String label, String message) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, label + message);
        }
    }

    private static void bytes(String label, byte[] data) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            // A null array is logged as the word null instead of throwing.
            Log.d(TAG, label + (data == null ? "null" : HexCodec.toHexLowerSpaced(data)));
        }
    }
}
