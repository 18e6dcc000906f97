/*
 * Checks that setting the app's current day twice sends a single local broadcast carrying that
 * day, stores the day in the "UserState" preferences under "day", and lets a second application
 * object attached to the same base context read the day back without setting it.
 * DataTestSupport.restartApp resets the static state first, and the main looper is idled so that
 * queued broadcasts reach the receiver before the asserts run.
 */
package com.vallalix.android.m_sense;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataCurrentDayTest {

    @Test
    public void aNewDayIsBroadcastOnceAndOutlivesTheApplicationObject() throws Exception {
        MsenseApplication app = DataTestSupport.restartApp();
        final List<LocalDate> broadcastDays = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcastDays.add((LocalDate) intent.getSerializableExtra("EXTRA_DAY_CHANGE_NEWDAY"));
            }
        }, new IntentFilter("ACTION_DAY_CHANGE"));
        // A past day, three days before today in the app's time zone, computed the same way the
        // app's own dates are.
        LocalDate day = LocalDate.now(MsenseApplication.getAppTimeZone()).minusDays(3);

        app.setCurrentDay(day);
        // The repeated call with the same day must not broadcast again, because the assert below
        // expects exactly one received day.
        app.setCurrentDay(day);
        // LocalBroadcastManager delivers on the main looper, so without idling it here
        // broadcastDays would still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(day, app.getCurrentDay());
        assertEquals(1, broadcastDays.size());
        assertEquals(day, broadcastDays.get(0));
        // The stored value is the LocalDate's toString text, so the comparison is between strings.
        assertEquals(day.toString(), app.getSharedPreferences("UserState", Context.MODE_PRIVATE).getString("day", null));

        // a new application object (one that has not set the day itself) finds it in the preferences
        MsenseApplication recreated = new MsenseAppVariant();
        // attach is not public on Application, so it is called by reflection; it hands the new
        // object the first one's base context, and so the same preferences file, without running
        // onCreate.
        ReflectionHelpers.callInstanceMethod(Application.class, recreated, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        assertEquals(day, recreated.getCurrentDay());
    }
}
