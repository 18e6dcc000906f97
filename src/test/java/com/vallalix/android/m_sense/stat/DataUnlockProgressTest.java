/*
 * Builds sixty days of history to check when the analysis unlocks. Mood is entered every day from
 * a week before the first attack, while stress skips one day before each attack. Five six-hour
 * headaches lie ten days apart. After a store reset the statistics hold five windows, enough for
 * mood but not for stress. The test then checks how many days each factor still needs and that
 * mood leads the frequent entries.
 */
package com.vallalix.android.m_sense.stat;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataUnlockProgressTest {

    @Test
    public void analysisUnlocksWithFiveAttacksThatHaveAFullWeekOfEntriesBefore() throws Exception {
        MsenseApplication app = DataTestSupport.restartApp();
        DateTimeZone zone = MsenseApplication.getAppTimeZone();
        FactorManager manager = FactorManager.getInstance();
        FactorBase mood = (FactorBase) manager.getFactorByGlobalId("mood");
        FactorBase stress = (FactorBase) manager.getFactorByGlobalId("stress");
        // The first attack lies 60 days back, so the last one, at day 40, is 20 days in the past
        // and every entry is in the past.
        LocalDate first = LocalDate.now(zone).minusDays(60);

        // mood every day from a week before the first attack on; stress misses the third day before each attack
        for (int d = -7; d <= 40; d++) {
            FactorQty entry = mood.getEntry(first.plusDays(d), null);
            entry.setValue(5.0);
            entry.save();
            // (d + 3) % 10 is 0 for d = -3, 7, 17, 27 and 37, the third day before the attacks at
            // 0, 10, 20, 30 and 40, so stress skips one day in each attack's week.
            if ((d + 3) % 10 != 0) {
                entry = stress.getEntry(first.plusDays(d), null);
                entry.setValue(4.0);
                entry.save();
            }
        }
        // attacks ten days apart; four are not enough
        for (int i = 0; i < 5; i++) {
            // This runs before the fifth attack is saved. With four attacks, mood is not yet
            // enough, and unlockDaysFor with 10 and 2 gives 8.
            if (i == 4) {
                assertFalse(UnlockProgress.hasEnoughRecords(mood, Headache.Group.ALL));
                assertEquals(8, UnlockProgress.unlockDaysFor(mood, 10, 2));
            }
            FactorQty attack = manager.getHeadache().createUnclassifiedQuantity();
            LocalDate day = first.plusDays(10 * i);
            attack.setInterval(day.toDateTime(new LocalTime(9, 0), zone), day.toDateTime(new LocalTime(15, 0), zone));
            attack.save();
        }
        // Resetting the store rebuilds its statistics from the saved entries and attacks before
        // the checks.
        HealthDataStore.getInstance().reset(app);

        // One window for each of the five attacks.
        assertEquals(5, HealthDataStore.getInstance().getStatisticsProvider().getWindows().size());
        assertTrue(UnlockProgress.hasEnoughRecords(mood, Headache.Group.ALL));
        // Mood, complete in every window, needs no more days.
        assertEquals(0, UnlockProgress.unlockDaysFor(mood, 10, 2));
        // Stress skips a day in the week before every attack, so none of its windows counts.
        assertFalse(UnlockProgress.hasEnoughRecords(stress, Headache.Group.ALL));
        // stress has none of the five windows yet: four more intervals after the next attack, which is due now; the
        // interval blends the gaps between neighbouring attacks (10 days) with the factor of 30: (10 * 3 + 30) / 4 = 15
        assertEquals(4 * 15, UnlockProgress.unlockDaysForEntry(stress));
        assertTrue(UnlockProgress.hasFrequentEntries());
        // Mood was entered on all 48 days from -7 to 40, and it comes first among the frequent
        // entries.
        assertEquals(mood.getLocalId(), UnlockProgress.getFrequentEntries().get(0).getLocalId());
    }
}
