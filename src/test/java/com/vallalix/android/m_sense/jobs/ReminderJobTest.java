/*
 * Follows the reminder from the drawer's screen to the posted notification. Switching the reminder
 * on and setting 20:15 confirms with a toast and records a service start, which the test runs
 * itself because Robolectric only records started services. That run schedules an alarm. The
 * alarm's saved intent is then run through BackgroundService again, and the title of the posted
 * notification is checked.
 */
package com.vallalix.android.m_sense.jobs;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.vallalix.android.m_sense.AppTestSupport;
import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.services.BackgroundService;
import com.vallalix.android.msense.R;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Reminder: a time set on the reminder screen becomes a daily alarm that posts the notification. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobTest {
    /**
     * Shared prefix of the service's action strings; appending RESET_DAILY_REMINDER or
     * FIRE_DAILY_REMINDER gives the two actions this test looks for.
     */
    private static final String ACTION = "com.vallalix.android.m_sense.services.BackgroundService.";

    @After
    public void stop() {
        AppTestSupport.stopServers();
    }

    @Test
    public void theTimeSetOnTheReminderScreenPostsTheReminderThen() throws Exception {
        MsenseApplication app = DataTestSupport.restartApp();
        AppTestSupport.startServers();
        MainActivity main = AppTestSupport.launchMain();
        AppTestSupport.openDrawerItem(main, R.id.draweritem_reminder);
        View screen = main.findViewById(R.id.subfragmentContainer);

        screen.findViewById(R.id.reminder_toggle_button).performClick();
        // After the toggle, the button offers to deactivate, which shows the reminder is on before
        // the time is picked.
        assertEquals(app.getString(R.string.button_deactivate_reminder), ((TextView) screen.findViewById(R.id.reminder_toggle_button_text)).getText().toString());
        ((NumberPicker) screen.findViewById(R.id.reminder_hourpicker_reminder)).setValue(20);
        ((NumberPicker) screen.findViewById(R.id.reminder_minutepicker_reminder)).setValue(15);
        screen.findViewById(R.id.bottomnavigation_next_button).findViewById(R.id.ripple).performClick();
        AppTestSupport.idle();
        assertEquals(app.getString(R.string.toast_reminder_time_set_confirmation), ShadowToast.getTextOfLatestToast());

        // Android runs the service the screen started
        Intent started;
        // Drains every recorded service start and runs only the reset action; other recorded
        // starts are dropped, and the loop ends once getNextStartedService returns null.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if ((ACTION + "RESET_DAILY_REMINDER").equals(started.getAction())) {
                // startCommand(0, 1) passes no flags and start id 1; the alarm run below uses id
                // 2.
                Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);
            }
        }
        ShadowAlarmManager.ScheduledAlarm reminder = AppTestSupport.scheduledAlarm(app, ACTION + "FIRE_DAILY_REMINDER");
        assertNotNull(reminder);
        // The trigger time is read back in the app's time zone, and only hour and minute are
        // compared, not the date the alarm falls on.
        assertEquals("20:15", new DateTime(reminder.getTriggerAtMs(), MsenseApplication.getAppTimeZone()).toString("HH:mm"));

        // the alarm goes off
        Robolectric.buildService(BackgroundService.class, shadowOf(reminder.operation).getSavedIntent()).create().startCommand(0, 2);
        // Reads notification id 0 from the shadow NotificationManager; its content title must be
        // the reminder title.
        assertEquals(app.getString(R.string.status_notification_reminder_title), shadowOf(
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0)).getContentTitle());
    }
}
