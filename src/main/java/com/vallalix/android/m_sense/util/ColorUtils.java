/*
 * Derives ARGB color ints by replacing alpha or mixing channels; lighten and darken mix with white
 * or black through blend.
 */
package com.vallalix.android.m_sense.util;

import android.graphics.Color;

/**
 * Helper methods to manipulate colors.
 *
 */
public class ColorUtils {

    private static final String TAG = ColorUtils.class.getSimpleName();

    /**
     * alpha runs from 0 to 1 and is scaled and truncated, so 0.5 gives 127.
     */
    public static int withAlpha(int color, double alpha) {
        return Color.argb((int) (255 * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * ratio1 weights color1 and the rest goes to color2; alpha is dropped and the result is
     * opaque.
     */
    public static int blend(int color1, int color2, float ratio1) {
        final float ratio2 = 1.0f - ratio1;
        int r = (int) (Color.red(color1) * ratio1 + Color.red(color2) * ratio2);
        int g = (int) (Color.green(color1) * ratio1 + Color.green(color2) * ratio2);
        int b = (int) (Color.blue(color1) * ratio1 + Color.blue(color2) * ratio2);
        return Color.rgb(r, g, b);
    }

    public static int lighten(int color, double fraction) {
        return blend(Color.WHITE, color, (float) fraction);
    }

    public static int darken(int color, double fraction) {
        return blend(Color.BLACK, color, (float) fraction);
    }
}
