package com.dalleria.onepass.common.logger;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class OnePassLog {
    /**
     * The default tag.
     */
    private static final String DEFAULT_TAG = "[TouchEnOnePass]";

    /**
     * The Constant MAX_CHUNK_LENGTH.
     */
    private static final int MAX_CHUNK_LENGTH = 1024;

    /**
     * The log tag.
     */
    private static String tag = DEFAULT_TAG;

    /**
     * The enabled.
     */
    private static boolean enabled;

    /**
     * Build message.
     *
     * @param methodName
     *            the method name
     * @param str
     *            the string
     * @return the string
     */
    private static String buildMessage(final String methodName, final String str) {
        return new StringBuilder().insert(0, OPLoggerSender.decodeString("")).append(methodName).append(OnePassLogger.decodeString(""))
                .append(str).toString();
    }

    /**
     * <pre>
     * 	Stack trace 요소 중 해당 메시지를 출력한 Stack trace element를 찾아냄.
     * 	- index를 4로 고정하여 사용하므로, 함수 구조가 변경될 경우, index에 맞춰 변경해줘야함.
     * </pre>
     *
     * @param msg
     *            the string
     * @return the string
     */
    private static String buildCallerMessage(final String msg) {
        // get caller method name, file name, line number
        final StackTraceElement[] callstack = Thread.currentThread().getStackTrace();
        final int callerIndex = 4;
        final StackTraceElement caller = callstack[callerIndex];
        final String className = caller.getFileName();
        final String methodName = caller.getMethodName();
        final int lineNumber = caller.getLineNumber();

        return OPLoggerSender.decodeString("") + className + OnePassLogger.decodeString("") + methodName + OPLoggerSender.decodeString("") + lineNumber
                + OnePassLogger.decodeString("") + msg;
    }

    /**
     * Function for whether or not the display of the log.
     *
     * @param isEnable
     *            <p>
     *            true : Display a log, false : Do not display a log
     *            </p>
     */
    public static void setEnabled(final boolean isEnable) {
        enabled = isEnable;
        OPLoggerManager.SetIsWritableLog(isEnable);
    }

    /**
     * Sets the tag used for all log messages.
     *
     * @param mtag
     *            the new tag
     */
    public static void setTag(final String mtag) {
        tag = new StringBuilder().insert(0, OPLoggerSender.decodeString("")).append(mtag).append(OnePassLogger.decodeString("")).toString();
    }

    /**
     * Send a WARN message.
     *
     * @param msg
     *            The message to be logged
     */
    public static void w(final String msg) {
        if (enabled) {
            final String string = buildCallerMessage(msg);
            Log.w(tag, string);
        }
    }

    /**
     * Send a WARN message.
     *
     * @param methodName
     *            The name of method. argument
     * @param msg
     *            The message to be logged argument
     */
    public static void w(final String methodName, final String msg) {
        if (enabled) {
            String string = buildMessage(methodName, msg);
            string = buildCallerMessage(string);
            Log.w(tag, string);
        }
    }

    /**
     * Send a WARN message.
     *
     * @param methodName
     *            methodName The name of method. argument
     * @param msg
     *            msg The message to be logged argument
     * @param param
     *            param The charset name used to re-encode the message
     */
    public static void w(final String methodName, final String msg, final String param) {

        if (enabled) {
            String string = buildMessage(methodName, msg);
            string = buildCallerMessage(string);
            try {
                final String ret = new String(string.getBytes(param), StandardCharsets.UTF_8);
                Log.w(tag, ret);
            } catch (final UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * Send a WARN message.
     *
     * @param methodName
     *            methodName The name of method. argument
     * @param msg
     *            The message to be logged
     * @param param
     *            param The exception argument
     */
    public static void w(final String methodName, final String msg, final Throwable param) {

        if (enabled) {
            String string = buildMessage(methodName, msg);
            string = buildCallerMessage(string);
            Log.w(tag, string, param);
        }
    }

    /**
     * Send a ERROR message.
     *
     * @param msg
     *            The message to be logged
     */
    public static void e(final String msg) {
        if (enabled) {
            final String string = buildCallerMessage(msg);
            Log.e(tag, string);
        }
    }

    /**
     * Send a ERROR message.
     *
     * @param methodName
     *            The name of method. argument
     * @param msg
     *            The message to be logged argument
     */
    public static void e(final String methodName, final String msg) {
        if (enabled) {
            String string = buildMessage(methodName, msg);
            string = buildCallerMessage(string);
            Log.e(tag, string);
        }
    }

    /**
     * Send a ERROR message.
     *
     * @param methodName
     *            methodName The name of method. argument
     * @param msg
     *            The message to be logged argument
     * @param e
     *            The exception argument - Used to know where an exception occurred.
     */
    public static void e(final String methodName, final String msg, final Exception e) {
        if (enabled) {
            e.printStackTrace();
            String string = buildMessage(methodName, msg);
            string = buildCallerMessage(string);
            Log.e(tag, string);
        }
    }

    /**
     * Send a ERROR message.
     *
     * @param methodName
     *            methodName The name of method. argument
     * @param msg
     *            msg The message to be logged argument
     * @param param
     *            param The charset name used to re-encode the message
     */
    public static void e(final String methodName, final String msg, final String param) {

        if (enabled) {
            String string = buildMessage(methodName, msg);
            string = buildCallerMessage(string);
            try {
                final String ret = new String(string.getBytes(param), StandardCharsets.UTF_8);
                Log.e(tag, ret);
            } catch (final UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * Send a DEBUG message.
     *
     * @param msg
     *            The message to be logged
     */
    public static void d(final String msg) {
        if (enabled) {
            String string = buildCallerMessage(msg);
            for (int offset = 0, totalLength = string.length(); offset < totalLength; offset += MAX_CHUNK_LENGTH) {
                final int length = Math.min(totalLength - offset, MAX_CHUNK_LENGTH);
                Log.d(tag, string.substring(offset, offset + length));
            }
        }
    }

    /**
     * Send a DEBUG message.
     *
     * @param methodName
     *            The name of method. argument
     * @param msg
     *            The message to be logged argument
     */
    public static void d(final String methodName, final String msg) {

        if (enabled) {
            String string = buildMessage(methodName, msg);
            string = buildCallerMessage(string);
            Log.d(tag, string);
        }
    }

    /**
     * Send a DEBUG message.
     *
     * @param methodName
     *            methodName The name of method. argument
     * @param msg
     *            msg The message to be logged argument
     * @param param
     *            param The charset name used to re-encode the message
     */
    public static void d(final String methodName, final String msg, final String param) {

        if (enabled) {
            String string = buildMessage(methodName, msg);
            string = buildCallerMessage(string);
            try {
                final String ret = new String(string.getBytes(param), StandardCharsets.UTF_8);
                Log.d(tag, ret);
            } catch (final UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * Send a INFO message.
     *
     * @param msg
     *            The message to be logged
     */
    public static void i(final String msg) {
        if (enabled) {
            final String string = buildCallerMessage(msg);
            Log.i(tag, string);
        }
    }

    /**
     * Send a INFO message.
     *
     * @param methodName
     *            The name of method. argument
     * @param msg
     *            The message to be logged argument
     */
    public static void i(final String methodName, final String msg) {
        if (enabled) {
            String string = buildMessage(methodName, msg);
            string = buildCallerMessage(string);
            Log.i(tag, string);
        }
    }

    /**
     * Send a INFO message.
     *
     * @param methodName
     *            methodName The name of method. argument
     * @param msg
     *            msg The message to be logged argument
     * @param exception
     *            The message argument ( Type Excpetion ) - Used to know where an exception occurred.
     */
    public static void i(final String methodName, final String msg, final Exception exception) {
        if (enabled) {
            exception.printStackTrace();
            String string = buildMessage(methodName, msg);
            string = buildCallerMessage(string);
            Log.i(tag, string);
        }
    }

    /**
     * Send a INFO message.
     *
     * @param methodName
     *            methodName The name of method. argument
     * @param msg
     *            msg The message to be logged argument
     * @param param
     *            param The charset name used to re-encode the message
     */
    public static void i(final String methodName, final String msg, final String param) {

        if (enabled) {
            String string = buildMessage(methodName, msg);
            string = buildCallerMessage(string);
            try {
                final String ret = new String(string.getBytes(param), StandardCharsets.UTF_8);
                Log.i(tag, ret);
            } catch (final UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * Send a VERBOSE message.
     *
     * @param msg
     *            The message to be logged
     */
    public static void v(final String msg) {
        if (enabled) {
            final String string = buildCallerMessage(msg);
            Log.v(tag, string);
        }
    }

    /**
     * Send a VERBOSE message.
     *
     * @param methodName
     *            The name of method. argument
     * @param msg
     *            The message to be logged argument
     */
    public static void v(final String methodName, final String msg) {
        if (enabled) {
            String string = buildMessage(methodName, msg);
            string = buildCallerMessage(string);
            Log.v(tag, string);
        }
    }

    /**
     * Send a VERBOSE message.
     *
     * @param methodName
     *            methodName The name of method. argument
     * @param msg
     *            msg The message to be logged argument
     * @param param
     *            param The charset name used to re-encode the message
     */
    public static void v(final String methodName, final String msg, final String param) {

        if (enabled) {
            String string = buildMessage(methodName, msg);
            string = buildCallerMessage(string);
            try {
                final String ret = new String(string.getBytes(param), StandardCharsets.UTF_8);
                Log.v(tag, ret);
            } catch (final UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * Checks whether logging is enabled.
     *
     * @return true, if is loggable
     */
    public static boolean isLoggable() {
        return enabled;
    }

    /**
     * Checks to see whether or not a log for the specified tag is loggable at the specified level.
     *
     * @param tag
     *            The tag to check.
     * @param level
     *            The level to check for loggability.
     *
     * @return true, if is loggable
     */
    public static boolean isLoggable(final String tag, final int level) {
        return enabled && Log.isLoggable(OnePassLog.tag, level);
    }
}
