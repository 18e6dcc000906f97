/*
 * Passes broadcast changes on to the HealthDataStore singleton. The CACHE_INVALID action hands the
 * changed days and quantity ids to onHeadachesChanged, USER_CHANGED resets the store, and any
 * other action throws IllegalStateException.
 */
package com.vallalix.android.m_sense.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vallalix.android.m_sense.data.HealthDataStore;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class InvalidateCacheReceiver extends BroadcastReceiver {

    private static final String TAG = InvalidateCacheReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("com.vallalix.android.m_sense.receivers.CACHE_INVALID")) {
            // DAYS_CHANGED is read as a serialized Object array and each element is cast to
            // LocalDate. If the extra is absent, the list stays empty rather than null.
            Object[] deserializedDaysChanged = (Object[])intent.getSerializableExtra("DAYS_CHANGED");
            List<LocalDate> affectedDays = new ArrayList<>();

            if (deserializedDaysChanged != null) {
                for (Object item : deserializedDaysChanged) {
                    affectedDays.add((LocalDate) item);
                }
            }

            // getIntArrayExtra returns null when QTY_ID_LIST is absent, and that null is passed on
            // unchanged.
            int[] affectedQuantityIds = intent.getIntArrayExtra("QTY_ID_LIST");
            HealthDataStore.getInstance().onHeadachesChanged(affectedDays, affectedQuantityIds);

        } else if (intent.getAction().equals("com.vallalix.android.m_sense.receivers.USER_CHANGED")) {
            HealthDataStore.getInstance().reset(context);
        } else {
            throw new IllegalStateException("Intent action " + intent.getAction() + " unhandled.");
        }

    }
}
