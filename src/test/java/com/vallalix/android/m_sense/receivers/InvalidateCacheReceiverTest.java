/*
 * Shows that the health data store's cache misses entries saved with saveNow until a broadcast
 * announces them. CACHE_INVALID with the changed days refreshes those days, and USER_CHANGED
 * reloads the store as a whole. Each broadcast is delivered only when the test idles the main
 * looper.
 */
package com.vallalix.android.m_sense.receivers;

import android.content.Intent;
import android.os.Looper;

import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.util.FactorManager;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Entries written where the cache does not hear of them, as the sync and the weather fetch do. */
@RunWith(RobolectricTestRunner.class)
public class InvalidateCacheReceiverTest {

    @Test
    public void cacheInvalidRefreshesTheChangedDaysAndUserChangedReloadsTheStore() throws Exception {
        MsenseApplication app = DataTestSupport.restartApp();
        DateTimeZone zone = MsenseApplication.getAppTimeZone();
        LocalDate day = LocalDate.now(zone).minusDays(1);
        HealthDataStore store = HealthDataStore.getInstance();
        FactorBase mood = (FactorBase) FactorManager.getInstance().getFactorByGlobalId("mood");
        // A fresh app's store has no mood entry for the day.
        assertNull(store.getFactorEntry(mood, day, null));

        FactorQty moodEntry = mood.getEntry(day, null);
        moodEntry.setValue(4.0);
        moodEntry.saveNow(false, null);
        // saveNow has written the entry, yet the store still answers null; this stale cache is
        // what the broadcast has to refresh.
        assertNull(store.getFactorEntry(mood, day, null));
        // The changed days are passed as an Object array of LocalDate under DAYS_CHANGED.
        app.sendBroadcast(new Intent("com.vallalix.android.m_sense.receivers.CACHE_INVALID")
                .putExtra("DAYS_CHANGED", new Object[]{day}));
        // sendBroadcast only queues the delivery; idling the main looper runs the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(moodEntry.getFactorQtyId(), store.getFactorEntry(mood, day, null).getFactorQtyId());
        // With one entry of 4.0, the mean is 4.0.
        assertEquals(4.0, store.getMean(mood), 0);

        Headache headache = FactorManager.getInstance().getHeadache();
        FactorQty attack = headache.createUnclassifiedQuantity();
        attack.setInterval(day.toDateTime(new LocalTime(8, 0), zone), day.toDateTime(new LocalTime(9, 0), zone));
        attack.saveNow(false, null);
        // The attack is not announced by its day. The user-changed broadcast reloads everything,
        // and after that the store finds the attack by its id.
        assertNull(store.getEntry(attack.getFactorQtyId()));
        app.sendBroadcast(new Intent("com.vallalix.android.m_sense.receivers.USER_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(attack.getFactorQtyId(), store.getEntry(attack.getFactorQtyId()).getFactorQtyId());
        // the statistics of the reloaded store take in a value changed after the reload
        moodEntry.setValue(5.0);
        moodEntry.saveNow(false, null);
        // The single mood entry is now 5.0, and the reloaded store's mean follows it without
        // another broadcast.
        assertEquals(5.0, store.getMean(mood), 0);
    }
}
