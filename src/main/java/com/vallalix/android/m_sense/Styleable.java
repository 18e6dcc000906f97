package com.vallalix.android.m_sense;

/** The styleable arrays of the selectors, as aapt generates them from res/values/attrs.xml. */
public final class Styleable {
    /**
     * These hold the same arrays as R.styleable, so the generated attribute indices apply.
     */
    public static final int[] MsenseSelector = R.styleable.MsenseSelector;
    public static final int[] MsenseYesNoSelector = R.styleable.MsenseYesNoSelector;
}
