/*
 * Static logging facade over android.util.Log that drops every call until setEnabled(true) turns
 * on the shared enabled flag, then writes under one shared tag that setTag can replace. Each
 * message passes through formatCallerMessage, which adds the calling file, method and line number,
 * and the overloads that take a prefix first join prefix and message with formatMessage. The
 * charset overloads encode the formatted text in the given charset and decode it as UTF-8 before
 * logging, and only d(String) splits long text into pieces. Because this state is static, a change
 * made by one caller affects all logging in the process.
 */
package com.dalleria.oneaccessex.utils;

import android.util.Log;

import com.dalleria.oneaccessex.setting.authenticator.AuthenticatorSettingModel;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public final class OneAccessExLog {
    /**
     * Largest piece, in chars, that d(String) hands to a single Log.d call.
     */
    private static final int maxChunkLength = 1024;
    private static final String defaultTag = "[OneAccessEX]";
    private static String tag = "[OneAccessEX]";
    /**
     * Starts false, so nothing is logged and isLoggable() reports false until setEnabled(true)
     * runs.
     */
    private static boolean enabled = false;

    /**
     * Places pieces returned by xorDecode before and after the prefix, with the message last;
     * every overload that takes a prefix builds its text here.
     */
    private static String formatMessage(String prefix, String message) {
        return AuthenticatorSettingModel.xorDecode("")
                + prefix
                + AuthenticatorSettingModel.xorDecode("")
                + message;
    }

    /**
     * The fixed stack depth holds only while this method is called directly from a public logging
     * method; routing it through an extra helper would report the wrong frame, and a stack
     * shallower than five frames would throw ArrayIndexOutOfBoundsException.
     */
    private static String formatCallerMessage(String message) {
        // index 4 is the code that called the public logging method
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        return AuthenticatorSettingModel.xorDecode("")
                + caller.getFileName()
                + AuthenticatorSettingModel.xorDecode("")
                + caller.getMethodName()
                + AuthenticatorSettingModel.xorDecode("")
                + caller.getLineNumber()
                + AuthenticatorSettingModel.xorDecode("")
                + message;
    }

    public static void setEnabled(boolean enabled) {
        OneAccessExLog.enabled = enabled;
    }

    /**
     * Replaces the shared tag for all later calls, with the new name wrapped in xorDecode pieces
     * rather than used as given.
     */
    public static void setTag(String newTag) {
        tag = AuthenticatorSettingModel.xorDecode("") + newTag + AuthenticatorSettingModel.xorDecode("");
    }

    public static void w(String message) {
        if (enabled) {
            Log.w(tag, formatCallerMessage(message));
        }
    }

    public static void w(String prefix, String message) {
        if (enabled) {
            Log.w(tag, formatCallerMessage(formatMessage(prefix, message)));
        }
    }

    /**
     * With charset "UTF-8" the round trip leaves the text unchanged; an unknown charset name makes
     * the call log nothing and report no error.
     */
    public static void w(String prefix, String message, String charset) {
        if (enabled) {
            String formatted = formatCallerMessage(formatMessage(prefix, message));
            try {
                Log.w(tag, new String(formatted.getBytes(charset), StandardCharsets.UTF_8));
            } catch (UnsupportedEncodingException ignored) {
            }
        }
    }

    /**
     * Unlike the e and i overloads that take an exception, this one passes the throwable to Log.w,
     * so its trace appears under the same tag.
     */
    public static void w(String prefix, String message, Throwable throwable) {
        if (enabled) {
            String formatted = formatCallerMessage(formatMessage(prefix, message));
            Log.w(tag, formatted, throwable);
        }
    }

    public static void e(String message) {
        if (enabled) {
            Log.e(tag, formatCallerMessage(message));
        }
    }

    public static void e(String prefix, String message) {
        if (enabled) {
            Log.e(tag, formatCallerMessage(formatMessage(prefix, message)));
        }
    }

    /**
     * The trace is printed to standard error by printStackTrace, apart from the Log.e line, and a
     * null exception throws NullPointerException.
     */
    public static void e(String prefix, String message, Exception exception) {
        if (enabled) {
            exception.printStackTrace();
            Log.e(tag, formatCallerMessage(formatMessage(prefix, message)));
        }
    }

    public static void e(String prefix, String message, String charset) {
        if (enabled) {
            String formatted = formatCallerMessage(formatMessage(prefix, message));
            try {
                Log.e(tag, new String(formatted.getBytes(charset), StandardCharsets.UTF_8));
            } catch (UnsupportedEncodingException ignored) {
            }
        }
    }

    /**
     * Only this overload splits text: a 2500-char formatted message goes out as chars 0–1024,
     * 1024–2048 and 2048–2500 in three Log.d calls.
     */
    public static void d(String message) {
        if (!enabled) {
            return;
        }

        String formatted = formatCallerMessage(message);
        int offset = 0;
        int length = formatted.length();
        // A remainder of exactly 1024 chars is logged whole, because only a remainder longer than
        // maxChunkLength is cut.
        do {
            if (length - offset > maxChunkLength) {
                int nextOffset = offset + maxChunkLength;
                Log.d(tag, formatted.substring(offset, nextOffset));
                offset = nextOffset;
            } else {
                Log.d(tag, formatted.substring(offset, length));
                offset = length;
            }
        } while (offset < length);
    }

    /**
     * Unlike d(String), long text here goes to Log.d in one call with no splitting.
     */
    public static void d(String prefix, String message) {
        if (enabled) {
            Log.d(tag, formatCallerMessage(formatMessage(prefix, message)));
        }
    }

    public static void d(String prefix, String message, String charset) {
        if (enabled) {
            String formatted = formatCallerMessage(formatMessage(prefix, message));
            try {
                Log.d(tag, new String(formatted.getBytes(charset), StandardCharsets.UTF_8));
            } catch (UnsupportedEncodingException ignored) {
            }
        }
    }

    public static void i(String message) {
        if (enabled) {
            Log.i(tag, formatCallerMessage(message));
        }
    }

    public static void i(String prefix, String message) {
        if (enabled) {
            Log.i(tag, formatCallerMessage(formatMessage(prefix, message)));
        }
    }

    /**
     * As in the matching e overload, the trace goes to printStackTrace and is not passed to Log.i.
     */
    public static void i(String prefix, String message, Exception exception) {
        if (enabled) {
            exception.printStackTrace();
            Log.i(tag, formatCallerMessage(formatMessage(prefix, message)));
        }
    }

    public static void i(String prefix, String message, String charset) {
        if (enabled) {
            String formatted = formatCallerMessage(formatMessage(prefix, message));
            try {
                Log.i(tag, new String(formatted.getBytes(charset), StandardCharsets.UTF_8));
            } catch (UnsupportedEncodingException ignored) {
            }
        }
    }

    public static void v(String message) {
        if (enabled) {
            Log.v(tag, formatCallerMessage(message));
        }
    }

    public static void v(String prefix, String message) {
        if (enabled) {
            Log.v(tag, formatCallerMessage(formatMessage(prefix, message)));
        }
    }

    public static void v(String prefix, String message, String charset) {
        if (enabled) {
            String formatted = formatCallerMessage(formatMessage(prefix, message));
            try {
                Log.v(tag, new String(formatted.getBytes(charset), StandardCharsets.UTF_8));
            } catch (UnsupportedEncodingException ignored) {
            }
        }
    }

    public static boolean isLoggable() {
        return enabled;
    }

    /**
     * True only when enabled is set and the platform's Log.isLoggable allows priority for the
     * shared tag.
     */
    public static boolean isLoggable(String categoryTag, int priority) {
        return enabled && Log.isLoggable(tag, priority);
    }
}
