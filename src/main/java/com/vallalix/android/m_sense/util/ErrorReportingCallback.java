/*
 * Transaction callback that passes each error to the application's logError and does nothing on
 * success.
 */
package com.vallalix.android.m_sense.util;

import com.vallalix.android.m_sense.MsenseApplication;

public class ErrorReportingCallback extends DefaultCallback {

    @Override
    public void handleError(Throwable error) {
        MsenseApplication.getInstance().logError(error);
    }

    @Override
    public void onDone() {
        // No default implementation necessary
    }

}
