/*
 * Tests the background service's heart-beat health check. The start of the measuring window is set
 * three hours back, and heart-beat commands are sent to the service one by one. checkHealth then
 * compares their count with the number expected for the window. After the failed check, the next
 * started service is the server sync.
 */
package com.vallalix.android.m_sense.services;

import android.content.Intent;

import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.util.MultiprocessPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceHealthCheckTest {

    @Test
    public void fewerThanSeventyPercentOfTheExpectedHeartBeatsIsUnhealthy() throws Exception {
        MsenseApplication app = DataTestSupport.restartApp();
        // Resetting first makes the count asserted below match the beats sent in this test.
        BackgroundService.resetHealthCheck(app);
        // the measuring window started three hours ago: six beats are expected
        MultiprocessPreferences.reader(app).edit().putLong("com.vallalix.android.m_sense.services.BackgroundService.HEALTH_CHECK_STARTED_PROPERTIE",
                System.currentTimeMillis() - 3 * 60 * 60 * 1000 - 1000).save();

        // One service instance receives every beat, each with its own start id.
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create();
        for (int beat = 1; beat <= 4; beat++) {
            service.withIntent(new Intent(app, BackgroundService.class)
                    .setAction("com.vallalix.android.m_sense.services.BackgroundService.HEART_BEAT")).startCommand(0, beat);
        }
        assertEquals(4, BackgroundService.getHeartBeatCount(app));
        // Six beats are expected; 4 of 6 is about 67%, below seventy percent, so the check fails.
        assertFalse(BackgroundService.checkHealth(app));
        assertEquals(ServerSyncIntent.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        service.withIntent(new Intent(app, BackgroundService.class)
                .setAction("com.vallalix.android.m_sense.services.BackgroundService.HEART_BEAT")).startCommand(0, 5);
        // 5 of 6 is about 83%, above seventy percent, so the same window now counts as healthy.
        assertTrue(BackgroundService.checkHealth(app));
    }
}
