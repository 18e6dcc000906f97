// Stands in for Google Analytics' logger (Google Play services, not served by any registry).
package com.google.android.gms.analytics;

public class Logger {
    private int logLevel = LogLevel.WARNING;

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public static class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
        public static final int WARNING = 2;
        public static final int ERROR = 3;
    }
}
