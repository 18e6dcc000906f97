package com.vallalix.android.m_sense.util;

import android.content.Context;

/**
 * Converts sizes between density-independent pixels and pixels of the current display.
 */
public class DensityUtil {

    public static int dpToPx(Context context, int dp) {
        // At density 1.5, 3 dp is 4.5 px and is rounded to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The opposite of dpToPx: a size in pixels in density-independent pixels.
     */
    public static int scale(Context context, int px) {
        // At density 1.5, 5 px is 3.33 dp and is rounded to 3.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
