/*
 * Saves a mood entry for a day and a headache attack from half past midnight to two on the
 * following day, both in Berlin time. It then switches the default zone to Los Angeles, clears the
 * entry cache and resets HealthDataStore, checking that each entry is still found on the day it
 * was saved for. The @After method restores the default zone, since DateTimeZone.setDefault
 * affects the whole process.
 */
package com.vallalix.android.m_sense.data;

import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.util.FactorManager;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataDayBinningTest {
    /**
     * Captured when the test object is built, before the test changes the default.
     */
    private final DateTimeZone originalZone = DateTimeZone.getDefault();

    @After
    public void restoreZone() {
        DateTimeZone.setDefault(originalZone);
    }

    @Test
    public void entriesKeepTheirDayWhenTheTimeZoneChanges() throws Exception {
        DateTimeZone berlin = DateTimeZone.forID("Europe/Berlin");
        // Set before restartApp so the app starts with Berlin as the default zone.
        DateTimeZone.setDefault(berlin);
        MsenseApplication app = DataTestSupport.restartApp();
        LocalDate day = LocalDate.now(berlin).minusDays(5);

        FactorBase mood = (FactorBase) FactorManager.getInstance().getFactorByGlobalId("mood");
        FactorQty moodEntry = mood.getEntry(day, null);
        moodEntry.setValue(2.5);
        moodEntry.save();
        // half past midnight in Berlin is still the evening before in UTC and in Los Angeles
        FactorQty attack = FactorManager.getInstance().getHeadache().createUnclassifiedQuantity();
        LocalDate nextDay = day.plusDays(1);
        attack.setInterval(nextDay.toDateTime(new LocalTime(0, 30), berlin), nextDay.toDateTime(new LocalTime(2, 0), berlin));
        attack.save();
        // The begin day is stored as a single integer, year * 10000 + month * 100 + day; for
        // example, month 11 and day 4 of year Y give Y * 10000 + 1104.
        assertEquals(nextDay.getYear() * 10000 + nextDay.getMonthOfYear() * 100 + nextDay.getDayOfMonth(), attack.getBeginLocalDate());

        DateTimeZone.setDefault(DateTimeZone.forID("America/Los_Angeles"));
        // Clearing the cache and resetting the store makes the entries come from the database
        // instead of the objects saved above.
        DataTestSupport.clearQtyCache();
        HealthDataStore store = HealthDataStore.getInstance();
        store.reset(app);

        assertEquals(moodEntry.getFactorQtyId(), store.getFactorEntry(mood, day, null).getFactorQtyId());
        // Empty: the attack is not placed on the day its begin instant falls on in Los Angeles
        // time.
        assertTrue(store.getEntries(day).isEmpty());
        assertEquals(1, store.getEntries(nextDay).size());
        assertEquals(attack.getFactorQtyId(), store.getEntries(nextDay).get(0).getFactorQtyId());
    }
}
