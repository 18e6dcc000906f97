package com.vallalix.android.m_sense.util;

import com.vallalix.android.m_sense.MsenseApplication;

/**
 * A non-fatal exception that informs about an error state; it is thrown and caught once
 * before being logged
 */
public class NonFatalWarningWithThreads extends Exception
{
    public NonFatalWarningWithThreads(String tag, String warning)
    {
        super(tag + ": " + warning);

        // Throwing and catching within the constructor sets no new stack trace; logging happens
        // once on creation.
        try {
            throw this;
        } catch (NonFatalWarningWithThreads warn) {
            MsenseApplication.getInstance().logError(warn);
        }
    }
}
