package com.vallalix.android.m_sense.util;

import com.vallalix.android.m_sense.MsenseApplication;

/**
 * A non-fatal exception that informs about an error state and is logged on creation
 */
public class NonFatalInfoMsg extends Exception
{
    /**
     * Logged once here, when created, whether or not it is ever thrown.
     */
    public NonFatalInfoMsg(String tag, String msg)
    {
        super(tag + ": " + msg);

        MsenseApplication.getInstance().logError(this);
    }
}
