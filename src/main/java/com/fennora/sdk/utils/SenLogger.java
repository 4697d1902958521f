package com.fennora.sdk.utils;

import android.util.Log;

import com.fennora.sdk.listener.LogListener;

/**
 * The SDK's logger. Output reaches logcat only while enabled (config "debug" == "0").
 * Every error is also handed to the app's LogListener, if one is set.
 */
public class SenLogger {
    private static final String DEFAULT_TAG = "SEN";
    private static volatile boolean enable = false;
    private static volatile LogListener logListener;

    public static void setEnable(boolean enable) {
        SenLogger.enable = enable;
    }

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    private static String tag(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }

    public static void d(String tag, String msg) {
        if (enable) {
            Log.d(tag(tag), String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (enable) {
            Log.i(tag(tag), String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (enable) {
            Log.v(tag(tag), String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (enable) {
            Log.e(tag(tag), String.valueOf(msg));
        }
        notifyListener(tag(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        if (enable) {
            Log.e(tag(tag), String.valueOf(msg), t);
        }
        notifyListener(tag(tag), t == null ? String.valueOf(msg) : msg + ": " + t);
    }

    private static void notifyListener(String tag, String msg) {
        LogListener listener = logListener;
        if (listener != null) {
            try {
                listener.onErrorCallback(tag, msg);
            } catch (Throwable ignored) {
                // a faulty app listener must not break the SDK path that logged
            }
        }
    }
}
