package com.dalleria.onepass.common.logger;

import android.util.Log;

import org.apache.log4j.Logger;

public class OnePassLogger {
    /**
     * This value is used for Log.
     */
    static final String TAG = "OnePass";

    /**
     * Log var.
     */
    private static Logger logger;

    /**
     * 전송기능에 사용.
     */
    public static void SetLogger() {
        logger = Logger.getLogger(OPLoggerProperty.LOGGER_NAME); // 사용 요청
    }

    /**
     * Layer 1 log function.
     *
     * @param msg
     *            the msg
     */
    public static void a(final String msg) {
        if (OPLoggerManager.GetIsWritableLog()) {
            String inputStr = msg;
            while (inputStr.length() > 0) {
                final int MAX = 4000;
                if (inputStr.length() > MAX) {
                    final String tmp = inputStr.substring(0, MAX);
                    Log.println(Log.ASSERT, TAG, tmp);
                    inputStr = inputStr.substring(MAX);

                    // 전송한다!!
                    if (OPLoggerManager.GetIsCollectLog()) {
                        logger.fatal(inputStr); // 사용요청
                    }

                } else {
                    Log.println(Log.ASSERT, TAG, inputStr);
                    if (OPLoggerManager.GetIsCollectLog()) {
                        logger.fatal(inputStr); // 사용요청
                    }
                    inputStr = "";
                }
            }
        }
    }

    /**
     * Layer 3 log -> Wtf.
     *
     * @param module
     *            the module
     * @param methodName
     *            the method name
     * @param msg
     *            the msg
     */
    public static void a(final String module, final String methodName, final String msg) {
        // TAG = status
        String inputStr = msg;
        if (OPLoggerManager.GetIsWritableLog()) {
            while (inputStr.length() > 0) {
                final int MAX = 4000;
                if (inputStr.length() > MAX) {
                    final String tmp = inputStr.substring(0, MAX);
                    Log.println(Log.ASSERT, TAG, buildLogMsg(module, methodName, tmp));
                    inputStr = inputStr.substring(MAX);
                } else {
                    Log.println(Log.ASSERT, TAG, buildLogMsg(module, methodName, inputStr));
                    break;
                }
            }
        }

        // Collect (after chunked output only the last chunk is left in inputStr)
        if (OPLoggerManager.GetIsCollectLog()) {
            logger.fatal(inputStr);
        }
    }

    /**
     * Layer 2 log -> Error.
     *
     * @param module
     *            the module
     * @param methodName
     *            the method name
     * @param msg
     *            the msg
     */
    public static void e(final String module, final String methodName, final String msg) {
        // TAG = status
        String inputStr = msg;
        if (OPLoggerManager.GetIsWritableLog()) {

            while (inputStr.length() > 0) {
                final int MAX = 4000;
                if (inputStr.length() > MAX) {
                    final String tmp = inputStr.substring(0, MAX);
                    Log.e(TAG, buildLogMsg(module, methodName, tmp));
                    inputStr = inputStr.substring(MAX);
                } else {
                    Log.e(TAG, buildLogMsg(module, methodName, inputStr));
                    break;
                }
            }
        }

        // Collect (after chunked output only the last chunk is left in inputStr)
        if (OPLoggerManager.GetIsCollectLog()) {
            logger.error(buildLogMsg(module, methodName, inputStr));
        }
    }

    /**
     * Layer 2 log, important log.
     *
     * @param module
     *            the module
     * @param methodName
     *            the method name
     * @param msg
     *            the msg
     */
    public static void w(final String module, final String methodName, final String msg) {
        // TAG = status
        String inputStr = msg;
        if (OPLoggerManager.GetIsWritableLog()) {

            while (inputStr.length() > 0) {
                final int MAX = 4000;
                if (inputStr.length() > MAX) {
                    final String tmp = inputStr.substring(0, MAX);
                    Log.w(TAG, buildLogMsg(module, methodName, tmp));
                    inputStr = inputStr.substring(MAX);
                } else {
                    Log.w(TAG, buildLogMsg(module, methodName, inputStr));
                    break;
                }
            }
        }

        // Collect (after chunked output only the last chunk is left in inputStr)
        if (OPLoggerManager.GetIsCollectLog()) {
            logger.warn(buildLogMsg(module, methodName, inputStr));
        }
    }

    /**
     * Layer 2 log, important log.
     *
     * @param module
     *            the module
     * @param methodName
     *            the method name
     * @param msg
     *            the msg
     */
    public static void i(final String module, final String methodName, final String msg) {
        // TAG = status
        String inputStr = msg;
        if (OPLoggerManager.GetIsWritableLog()) {
            while (inputStr.length() > 0) {
                final int MAX = 4000;
                if (inputStr.length() > MAX) {
                    final String tmp = inputStr.substring(0, MAX);
                    Log.i(TAG, buildLogMsg(module, methodName, tmp));
                    inputStr = inputStr.substring(MAX);
                } else {
                    Log.i(TAG, buildLogMsg(module, methodName, inputStr));
                    break;
                }
            }
        }

        // Collect (after chunked output only the last chunk is left in inputStr)
        if (OPLoggerManager.GetIsCollectLog()) {
            logger.info(buildLogMsg(module, methodName, inputStr));
        }
    }

    /**
     * Layer 3 log -> UnExpected Case or UnNessesary Log Debug.
     *
     * @param module
     *            the module
     * @param methodName
     *            the method name
     * @param msg
     *            the msg
     */
    public static void d(final String module, final String methodName, final String msg) {
        // TAG = status
        String inputStr = msg;
        if (OPLoggerManager.GetIsWritableLog()) {
            while (inputStr.length() > 0) {
                final int MAX = 4000;
                if (inputStr.length() > MAX) {
                    final String tmp = inputStr.substring(0, MAX);
                    Log.d(TAG, buildLogMsg(module, methodName, tmp));
                    inputStr = inputStr.substring(MAX);
                } else {
                    Log.d(TAG, buildLogMsg(module, methodName, inputStr));
                    break;
                }
            }
        }

        // Collect (after chunked output only the last chunk is left in inputStr)
        if (OPLoggerManager.GetIsCollectLog()) {
            logger.debug(buildLogMsg(module, methodName, inputStr));
        }
    }

    /**
     * Layer 3 log -> verbose. argument Strint msg
     *
     * @param msg
     *            the msg
     */
    public static void v(final String msg) {
        // TAG = status
        if (OPLoggerManager.GetIsWritableLog()) {
            Log.v(TAG, msg);
        }

        // Collect
        if (OPLoggerManager.GetIsCollectLog()) {
            logger.trace(msg);
        }
    }

    /**
     * Logs a message with the buffer length, followed by a hex dump of the buffer.
     *
     * @param module
     *            the module
     * @param methodName
     *            the method name
     * @param msg
     *            the msg
     * @param buf
     *            the buf
     */
    public static void printHex(final String module, final String methodName, final String msg, final byte[] buf) {
        if (OPLoggerManager.GetIsWritableLog()) {
            String inputStr = buildLogMsg(module, methodName, OnePassLogger.decodeString("") + msg + OPLoggerSender.decodeString("") + buf.length + OnePassLogger.decodeString(""));
            Log.i(TAG, inputStr);

            // Collect
            if (OPLoggerManager.GetIsCollectLog()) {
                logger.info(inputStr);
            }

            printHex(buf);
        }
    }

    /**
     * Logs a hex dump of the buffer.
     *
     * @param buf
     *            the buf
     */
    public static void printHex(final byte[] buf) {
        char curChar, nextChar;
        final int lineLength = 16;

        int len = buf.length;

        int rows = len / lineLength;
        Log.i(TAG, OPLoggerSender.decodeString(""));
        Log.i(TAG, OnePassLogger.decodeString(""));

        // Collect
        if (OPLoggerManager.GetIsCollectLog()) {
            logger.info(OPLoggerSender.decodeString(""));
            logger.info(OnePassLogger.decodeString(""));
        }

        for (int r = 0; r <= rows; r++) {

            StringBuffer output = new StringBuffer(lineLength * 5 + 3);

            // hex
            int offset = r * lineLength;
            int col = Math.min(lineLength, len - offset);

            for (int i = 0; i < col; i++) {
                curChar = forDigit((buf[offset + i] >> 4) & 0xF, 16);
                nextChar = forDigit(buf[offset + i] & 0xF, 16);

                curChar = Character.toUpperCase(curChar);
                nextChar = Character.toUpperCase(nextChar);

                output.append(curChar);
                output.append(nextChar);
                output.append(':');
            }

            for (int i = lineLength; i >= col; i--) {
                output.append(OPLoggerSender.decodeString(""));
            }

            // ascii-string
            for (int i = 0; i < col; i++) {
                if (isISOControl((char) buf[offset + i])) {
                    output.append('.');
                } else {
                    output.append((char) buf[offset + i]);
                }
            }

            Log.i(TAG, OnePassLogger.decodeString("") + output);

            // Collect
            if (OPLoggerManager.GetIsCollectLog()) {
                logger.info(OPLoggerSender.decodeString("") + output);
            }
        }
    }

    // Build ToBeLog
    public static String buildLogMsg(String module, String methodName, String msg) {
        return module + OnePassLogger.decodeString("") + methodName + OPLoggerSender.decodeString("") + OnePassLogger.decodeString("") + msg;
    }

    // Convert Hex To Ascii-Char
    public static char forDigit(int digit, int radix) {
        if ((digit >= radix) || (digit < 0)) {
            return '\0';
        }
        if ((radix < Character.MIN_RADIX) || (radix > Character.MAX_RADIX)) {
            return '\0';
        }
        if (digit < 10) {
            return (char) ('0' + digit);
        }
        return (char) ('a' - 10 + digit);
    }

    // XOR-decodes the string from the end, alternating the keys 0x6f and 0x14.
    public static String decodeString(String str) {
        int length = str.length();
        char[] outputString = new char[length];
        int index = length - 1;
        while (index >= 0) {
            outputString[index] = (char) (str.charAt(index) ^ 0x6f);
            int previous = index - 1;
            if (previous < 0) {
                break;
            }
            index = previous - 1;
            outputString[previous] = (char) (str.charAt(previous) ^ 0x14);
        }
        return new String(outputString);
    }

    public static boolean isISOControl(char ch) {
        return ch <= 0x9F && (ch <= 0x1F || ch >= 0x7F);
    }
}
