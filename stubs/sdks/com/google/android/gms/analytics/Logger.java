/*
 * Stand-in for Google Analytics' logger (an analytics service, not part of this SDK).
 */
package com.google.android.gms.analytics;

public class Logger {

    private int logLevel;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
