/*
 * Runs the data health check service twice and counts its finished message in the log under the
 * application's tag. Without the user's flag nothing is logged. With the flag set, the check runs
 * once and clears the flag.
 */
package com.vallalix.android.m_sense.services;

import android.content.Intent;

import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DataHealthCheckServiceTest {
    private static final String FLAG = "FLAG_TRIGGER_DATA_HEALTH_CHECK";

    @Test
    public void theChecksRunOnlyWhenTheUsersFlagAsksAndThenTheFlagIsCleared() throws Exception {
        DataTestSupport.restartApp();
        runCheck();
        assertEquals(0, finishedMessages());

        User.getInstance().addFlag(FLAG);
        runCheck();
        assertEquals(1, finishedMessages());
        assertFalse(User.getInstance().hasFlag(FLAG));
    }

    private static void runCheck() {
        // Each run builds a new intent service and handles an empty intent on the test thread.
        Robolectric.buildIntentService(DataHealthCheckService.class, new Intent()).create().handleIntent();
    }

    private static int finishedMessages() {
        int count = 0;
        // ShadowLog keeps the messages of the whole test, so the second count covers both runs; 1
        // means only the flagged run logged the message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MsenseApplication.class.getSimpleName())) {
            count += item.msg.contains("Data health check finished. No inconsistencies found.") ? 1 : 0;
        }
        return count;
    }
}
