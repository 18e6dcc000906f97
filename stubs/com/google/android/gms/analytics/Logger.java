// Stands in for Google Analytics' logger (Google Play services, not served by any registry).
package com.google.android.gms.analytics;

public class Logger {
    public void setLogLevel(int logLevel) {
    }

    public static class LogLevel {
        public static final int WARNING = 2;
    }
}
