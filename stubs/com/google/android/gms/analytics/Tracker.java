// Stands in for Google Analytics' tracker (Google Play services, not served by any registry): it
// sends nothing and only logs each hit with the current screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private static final String TAG = "GAv4";
    private final Map<String, String> params = new HashMap<>();

    Tracker() {
    }

    public void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    public void setAnonymizeIp(boolean anonymize) {
        params.put("&aip", anonymize ? "1" : "0");
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(params);
        all.putAll(hit);
        Log.d(TAG, "hit " + all);
    }
}
