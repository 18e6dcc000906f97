package com.vallalix.android.m_sense.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Generates a new view id that is guaranteed to be unique in the application.
 */
public class ViewIdGenerator {
    //next view id
    private static final AtomicInteger idCounter = new AtomicInteger(1);

    /**
     * Generates a new view id.
     */
    @SuppressLint("NewApi")
    public static int generateId() {
        // Below API 17 View.generateViewId does not exist, so a local counter stands in.
        if(Build.VERSION.SDK_INT < 17) {
            for(;;) {
                int result = idCounter.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                // Caps at 0x00FFFFFF, 16777215, and wraps to 1 because 0 is not a valid view id.
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                // Compare-and-set retries when another thread changed the counter between get and
                // set.
                if (idCounter.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }
}
