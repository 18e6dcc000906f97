// Stands in for Google Analytics of Google Play services (its implementation is not served by any
// registry): hands out trackers that only log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setDryRun(boolean dryRun) {
        // nothing is ever sent
    }

    /**
     * Unlike the real one, configResId is ignored.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
