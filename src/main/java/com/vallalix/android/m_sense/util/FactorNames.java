package com.vallalix.android.m_sense.util;

import android.util.Log;

import com.vallalix.android.m_sense.data.model.factor.ModelEntry;

/**
 * Names of factors and errors as they go into tracking labels and log lines.
 */
public class FactorNames {

    /** The factor's display name. */
    public static String getName(ModelEntry factor) {
        return factor.getName();
    }

    /** The factor's global id, which stays the same in every language. */
    public static String getFactorName(ModelEntry factor) {
        // Used where a name has to be the same in every language.
        return factor.getGlobalId();
    }

    public static String getStackTraceString(Throwable throwable) {
        // Log.getStackTraceString gives an empty string for null.
        return Log.getStackTraceString(throwable);
    }
}
