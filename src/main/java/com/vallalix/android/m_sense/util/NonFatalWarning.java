package com.vallalix.android.m_sense.util;

import com.vallalix.android.m_sense.MsenseApplication;

/**
 * A non-fatal exception that informs about an error state and is logged on creation
 */
public class NonFatalWarning extends Exception
{
    public NonFatalWarning(String tag, String warning)
    {
        super(tag + ": " + warning);

        // The cast picks the Throwable overload of logError; the message gets the tag as prefix.
        MsenseApplication.getInstance().logError((Throwable) this);
    }
}
