/*
 * Loads two typefaces from the app's assets on first request and caches each in a static field, so
 * later calls return the same Typeface without reading the font file again.
 */
package com.vallalix.android.m_sense.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Font manager
 */
public class FontManager {

    @SuppressWarnings("unused")
    private static final String TAG = FontManager.class.getSimpleName();

    /**
     * Each stays null until the first call to its getter loads it; from then on that getter
     * ignores the Context it is given.
     */
    private static Typeface regularTypeface = null;
    private static Typeface lightTypeface = null;

    public static Typeface getRegularTypeface(Context ctx) {
        if (regularTypeface == null)
            regularTypeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/SourceSansPro-Regular.ttf");
        return regularTypeface;
    }

    public static Typeface getLightTypeface(Context ctx) {
        if (lightTypeface == null)
            lightTypeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/SourceSansPro-Light.ttf");
        return lightTypeface;
    }
}
