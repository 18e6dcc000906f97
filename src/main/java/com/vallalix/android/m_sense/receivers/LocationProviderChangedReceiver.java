/*
 * Handles every broadcast the same way: it starts BackgroundService with the
 * RESET_LOCATION_LISTNER action, so the service rebuilds its location listener for the current
 * providers.
 */
package com.vallalix.android.m_sense.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vallalix.android.m_sense.services.BackgroundService;

public class LocationProviderChangedReceiver extends BroadcastReceiver {
    public LocationProviderChangedReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // reset location listener when available providers changed
        Intent backgroundReset = new Intent(context, BackgroundService.class);
        // The string must match the service's switch case exactly, including its spelling, or the
        // service only logs a warning.
        backgroundReset.setAction("com.vallalix.android.m_sense.services.BackgroundService.RESET_LOCATION_LISTNER");
        context.startService(backgroundReset);
    }
}
