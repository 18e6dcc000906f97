package com.vallalix.android.m_sense.jobs;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.NumberPicker;

import com.vallalix.android.m_sense.AppTestSupport;
import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.services.BackgroundService;
import com.vallalix.android.msense.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderJobTest {

    @After
    public void stop() {
        AppTestSupport.stopServers();
    }

    @Test
    public void reminder() throws Exception {
        MsenseApplication app = DataTestSupport.restartApp();
        AppTestSupport.startServers();
        MainActivity main = AppTestSupport.launchMain();
        ((NavigationView) main.findViewById(R.id.drawerNavigationView)).getMenu().performIdentifierAction(R.id.draweritem_reminder, 0);
        AppTestSupport.idle();
        View screen = main.findViewById(R.id.subfragmentContainer);
        System.out.println("REMINDER " + AppTestSupport.texts(screen));
        screen.findViewById(R.id.reminder_toggle_button).performClick();
        System.out.println("REMINDER2 " + AppTestSupport.texts(screen));
        ((NumberPicker) screen.findViewById(R.id.reminder_hourpicker_reminder)).setValue(20);
        ((NumberPicker) screen.findViewById(R.id.reminder_minutepicker_reminder)).setValue(15);
        screen.findViewById(R.id.bottomnavigation_next_button).findViewById(R.id.ripple).performClick();
        AppTestSupport.idle();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("SERVICE " + started);
            Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            System.out.println("ALARM " + alarm.getTriggerAtMs() + " " + shadowOf(alarm.operation).getSavedIntent());
        }
        System.out.println("AFTER " + AppTestSupport.texts(main.findViewById(R.id.subfragmentContainer)));
    }
}
