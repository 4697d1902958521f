/*
 * Debug-only logging facade. The static info, error, exception and debug calls do nothing unless
 * isDebugEnabled is true; otherwise they forward to one private instance that writes to
 * android.util.Log under LogConstants.TAG. Each message is prefixed with "[File.java:line]" of the
 * first stack frame outside Thread and Logger, so the log shows where the call came from.
 */
package com.fennora.websdk.utils;

import android.util.Log;

import com.fennora.websdk.LogConstants;

public class Logger {
    private String tag;
    /**
     * Public and mutable, so setting it at run time turns all four outputs on or off at once.
     */
    public static boolean isDebugEnabled = false;
    private static final Logger instance = new Logger();

    private Logger() {
        tag = LogConstants.TAG;
    }

    private String getCallerLocation() {
        String caller = null;
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        if (stacks == null) {
            return caller;
        }
        // Frames of Thread.getStackTrace and of every Logger method, static or instance, are
        // skipped, so the first remaining frame is the code that called Logger; null means no such
        // frame was found.
        for (StackTraceElement se : stacks) {
            if (se.isNativeMethod() || se.getClassName().equals(Thread.class.getName())
                    || se.getClassName().equals(getClass().getName())) {
                continue;
            }
            caller = "[" + se.getFileName() + ":" + se.getLineNumber() + "]";
            return caller;
        }
        return caller;
    }

    private void logInfo(Object msg) {
        String caller = getCallerLocation();
        if (caller == null) {
            // msg must be non-null on this path since toString is called on it; with a caller
            // prefix, a null msg is concatenated as "null".
            msg = msg.toString();
        } else {
            msg = caller + " - " + msg;
        }
        Log.i(tag, (String) msg);
    }

    private void logError(Object msg) {
        String caller = getCallerLocation();
        if (caller == null) {
            msg = msg.toString();
        } else {
            msg = caller + " - " + msg;
        }
        Log.e(tag, (String) msg);
    }

    private void logException(Exception e) {
        StringBuffer buffer = new StringBuffer();
        String caller = getCallerLocation();
        StackTraceElement[] stacks = e.getStackTrace();
        if (caller != null) {
            // The result is a single Log.e entry: the caller prefix and the exception's toString,
            // then one "[ File:line ]" line per stack frame, joined by CRLF; causes are not
            // included.
            buffer.append(caller + " - " + e + "\r\n");
        } else {
            buffer.append(e + "\r\n");
        }
        if (stacks != null && stacks.length > 0) {
            for (StackTraceElement se : stacks) {
                if (se != null) {
                    buffer.append("[ " + se.getFileName() + ":" + se.getLineNumber() + " ]\r\n");
                }
            }
        }

        Log.e(tag, buffer.toString());
    }

    private void logDebug(Object msg) {
        String caller = getCallerLocation();
        if (caller == null) {
            msg = msg.toString();
        } else {
            msg = caller + " - " + msg;
        }
        Log.d(tag, (String) msg);
    }

    /**
     * 输出 INFO 日志
     */
    public static void info(Object msg) {
        if (isDebugEnabled) {
            instance.logInfo(msg);
        }
    }

    /**
     * 输出 ERROR 日志
     */
    public static void error(Object msg) {
        if (isDebugEnabled) {
            instance.logError(msg);
        }
    }

    /**
     * 输出异常堆栈信息
     */
    public static void exception(Exception e) {
        if (isDebugEnabled) {
            instance.logException(e);
        }
    }

    /**
     * 输出调试日志
     */
    public static void debug(Object msg) {
        if (isDebugEnabled) {
            instance.logDebug(msg);
        }
    }
}
