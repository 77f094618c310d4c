/*
 * Writes trace output through the logger under one fixed tag and keeps no state beyond that tag.
 * Each argument-logging method follows one pattern: an opening debug line, then one info line per
 * argument in parameter order, each built as a decoded prefix followed by the argument's text,
 * and, in all but logFiveStringsAndInt, a closing debug line. Every label and prefix comes from
 * the decodeString helpers of PatternManager and ErrorMessages, and no method returns a value. The
 * static xorDecode helper stands apart from the logging methods and reads no field.
 */
package com.priretec.lockmodule.core;

import android.content.Context;
import android.os.Handler;

import com.priretec.lockmodule.api.PatternManager;
import com.dalleria.onepass.common.logger.OnePassLogger;

public class PatternProcessor {

    /**
     * Passed as the tag of every log call in the class, so all of its output can be filtered under
     * one name.
     */
    private static final String TAG = "PatternProcessor";

    /**
     * Writes two debug lines whose method label is the literal class name rather than a decoded
     * value, with one text from each decode helper; construction sets no fields.
     */
    public PatternProcessor(Context context) {
        OnePassLogger.d(TAG, "PatternProcessor", PatternManager.decodeString(""));
        OnePassLogger.d(TAG, "PatternProcessor", ErrorMessages.decodeString(""));
    }

    /**
     * Writes two debug lines, taking both the label and the text of each from the decode helpers,
     * then returns.
     */
    public void logHandler(Handler handler) {
        OnePassLogger.d(TAG, PatternManager.decodeString(""), ErrorMessages.decodeString(""));
        OnePassLogger.d(TAG, PatternManager.decodeString(""), ErrorMessages.decodeString(""));
    }

    /**
     * Logs the four strings and then the int, one info line each, between an opening and a closing
     * debug line, so one call makes seven log calls.
     */
    public void logCallArgs(String arg1, String arg2, String arg3, String arg4, int arg5) {
        OnePassLogger.d(TAG, PatternManager.decodeString(""), ErrorMessages.decodeString(""));
        // Inserting at index 0 of an empty builder puts the decoded prefix first, and append then
        // adds the argument, so the line reads prefix then value; a null string argument is
        // appended as the text null instead of failing.
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(arg1).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(arg2).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(arg3).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(arg4).toString());
        // The int goes through StringBuilder.append(int), so it appears in decimal; for example,
        // -5 shows as -5 after the prefix.
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(arg5).toString());
        OnePassLogger.d(TAG, PatternManager.decodeString(""), ErrorMessages.decodeString(""));
    }

    /**
     * Same shape as logCallArgs, with six strings before the int, so one call makes nine log
     * calls.
     */
    public void logSixStringsAndInt(String s1, String s2, String s3, String s4, String s5, String s6, int n) {
        OnePassLogger.d(TAG, PatternManager.decodeString(""), ErrorMessages.decodeString(""));
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(s1).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(s2).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(s3).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(s4).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(s5).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(s6).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(n).toString());
        OnePassLogger.d(TAG, PatternManager.decodeString(""), ErrorMessages.decodeString(""));
    }

    /**
     * Logs the five strings and the int as six info lines after one opening debug line and stops
     * at the last info line, so one call makes seven log calls rather than eight.
     */
    public void logFiveStringsAndInt(String arg1, String arg2, String arg3, String arg4, String arg5, int arg6) {
        OnePassLogger.d(TAG, PatternManager.decodeString(""), ErrorMessages.decodeString(""));
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(arg1).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(arg2).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(arg3).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(arg4).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(arg5).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(arg6).toString());
    }

    /**
     * Logs three strings and then the int between two debug lines, six log calls in all.
     */
    public void logThreeStringsAndInt(String s1, String s2, String s3, int n) {
        OnePassLogger.d(TAG, PatternManager.decodeString(""), ErrorMessages.decodeString(""));
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(s1).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(s2).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(s3).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(n).toString());
        OnePassLogger.d(TAG, PatternManager.decodeString(""), ErrorMessages.decodeString(""));
    }

    /**
     * Logs seven strings and then the int between two debug lines, ten log calls per call.
     */
    public void logSevenStringsAndInt(String s1, String s2, String s3, String s4, String s5, String s6, String s7, int n) {
        OnePassLogger.d(TAG, PatternManager.decodeString(""), ErrorMessages.decodeString(""));
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(s1).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(s2).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(s3).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(s4).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(s5).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(s6).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(s7).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(n).toString());
        OnePassLogger.d(TAG, PatternManager.decodeString(""), ErrorMessages.decodeString(""));
    }

    /**
     * Gives the same output shape as logCallArgs for four strings and an int: seven log calls,
     * with the int on the last info line.
     */
    public void logFourStringsAndInt(String s1, String s2, String s3, String s4, int n) {
        OnePassLogger.d(TAG, PatternManager.decodeString(""), ErrorMessages.decodeString(""));
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(s1).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(s2).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(s3).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(s4).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(n).toString());
        OnePassLogger.d(TAG, PatternManager.decodeString(""), ErrorMessages.decodeString(""));
    }

    /**
     * Logs one string and then the int between two debug lines, four log calls in total.
     */
    public void logStringAndInt(String arg1, int arg2) {
        OnePassLogger.d(TAG, PatternManager.decodeString(""), ErrorMessages.decodeString(""));
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(arg1).toString());
        OnePassLogger.i(TAG, PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(arg2).toString());
        OnePassLogger.d(TAG, PatternManager.decodeString(""), ErrorMessages.decodeString(""));
    }

    // Walks the string from the end, XOR-ing characters alternately with 0x29 and 0x37.
    public static String xorDecode(String input) {
        // The output array has the input's length and each character is decoded at its own index;
        // an empty input skips the loop and gives an empty string, and a null input throws
        // NullPointerException at the length call.
        char[] decoded = new char[input.length()];
        for (int i = input.length() - 1; i >= 0; i--) {
            decoded[i] = (char) (input.charAt(i) ^ 0x29);
            // The pre-decrement moves to the next character within the same pass, and the loop's
            // own decrement then steps past both, so the key pattern is anchored at the last
            // character: for length 3, indices 2, 1 and 0 use 0x29, 0x37 and 0x29, while for
            // length 2, index 1 uses 0x29 and index 0 uses 0x37. The break ends an odd-length
            // string after index 0 has taken the 0x29 step.
            if (--i < 0) break;
            decoded[i] = (char) (input.charAt(i) ^ 0x37);
        }
        return new String(decoded);
    }
}
