/*
 * Handles every broadcast by starting BackgroundService with the RESET_DAILY_REMINDER action. The
 * service then reschedules the daily reminder alarm, working out its next time in the app time
 * zone.
 */
package com.vallalix.android.m_sense.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vallalix.android.m_sense.services.BackgroundService;

public class TimeZoneChangedReceiver extends BroadcastReceiver {
    public TimeZoneChangedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // reset daily reminder if timezone changes
        Intent intentd = new Intent(context, BackgroundService.class);
        // Any other action string falls into the service's unknown-action warning instead.
        intentd.setAction("com.vallalix.android.m_sense.services.BackgroundService.RESET_DAILY_REMINDER");
        context.startService(intentd);
    }
}
