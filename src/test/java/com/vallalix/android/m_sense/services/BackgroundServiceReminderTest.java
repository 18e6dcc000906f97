/*
 * Checks the daily reminder. With the reminder on and set to 20:15, a reset command makes the
 * background service schedule a daily repeating alarm for the next 20:15. The test then starts the
 * service with the alarm's saved intent, as if the alarm had gone off. It reads the posted
 * notification's title and the activity its content intent opens.
 */
package com.vallalix.android.m_sense.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.vallalix.android.m_sense.AppTestSupport;
import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.User;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceReminderTest {
    /**
     * Prefix of the service's intent actions; the reset and fire actions add their names to it.
     */
    private static final String ACTION = "com.vallalix.android.m_sense.services.BackgroundService.";

    @Test
    public void theReminderTimeSetsADailyAlarmWhoseNotificationOpensTheMainScreen() throws Exception {
        MsenseApplication app = DataTestSupport.restartApp();
        User.getInstance().setReminderActive(app, true);
        // The time is given in milliseconds since midnight: (20 * 60 + 15) * 60 * 1000 =
        // 72,900,000 ms, which the assertions below read as 20:15.
        User.getInstance().setReminderTime(app, (20 * 60 + 15) * 60 * 1000);

        // The RESET_DAILY_REMINDER action makes the service schedule the reminder alarm.
        Robolectric.buildService(BackgroundService.class,
                new Intent(app, BackgroundService.class).setAction(ACTION + "RESET_DAILY_REMINDER")).create().startCommand(0, 1);

        ShadowAlarmManager.ScheduledAlarm reminder = AppTestSupport.scheduledAlarm(app, ACTION + "FIRE_DAILY_REMINDER");
        assertNotNull(reminder);
        // The trigger is read in the app's time zone, where 20:15 is meant.
        DateTime firstReminder = new DateTime(reminder.getTriggerAtMs(), MsenseApplication.getAppTimeZone());
        assertEquals(20, firstReminder.getHourOfDay());
        assertEquals(15, firstReminder.getMinuteOfHour());
        // The first trigger is the next 20:15 from now: later than now and within the next 24
        // hours.
        assertTrue(firstReminder.isAfterNow() && firstReminder.isBefore(DateTime.now().plusDays(1)));
        // After that, the alarm repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, reminder.getIntervalMs());

        // the alarm goes off
        Robolectric.buildService(BackgroundService.class, shadowOf(reminder.operation).getSavedIntent()).create().startCommand(0, 2);

        // The reminder is the notification posted with id 0.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(app.getString(com.vallalix.android.msense.R.string.status_notification_reminder_title),
                shadowOf(notification).getContentTitle());
        // The content intent names MainActivity, so tapping the notification opens the main
        // screen.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
