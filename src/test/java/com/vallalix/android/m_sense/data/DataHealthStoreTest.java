/*
 * Saves two headache attacks on one day and deletes the second, then saves a mood and a stress
 * entry and deletes the stress one. It clears the entry cache and resets HealthDataStore so that
 * all of them are read again from the database. It checks that only the kept attack comes back,
 * with its end time, and that the mood entry returns with its id and value. It also checks that
 * the deleted stress entry is not returned by the store and that getEntry hands out a new, unsaved
 * entry in its place.
 */
package com.vallalix.android.m_sense.data;

import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MsenseApplication;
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

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataHealthStoreTest {

    @Test
    public void savedEntriesComeBackFromTheDatabaseAndDeletedOnesDoNot() throws Exception {
        MsenseApplication app = DataTestSupport.restartApp();
        FactorManager manager = FactorManager.getInstance();
        // Two days back in the app's zone, the zone all the times below are built in.
        LocalDate day = LocalDate.now(MsenseApplication.getAppTimeZone()).minusDays(2);
        DateTimeZone zone = MsenseApplication.getAppTimeZone();

        Headache headache = manager.getHeadache();
        FactorQty attack = headache.createUnclassifiedQuantity();
        attack.setInterval(day.toDateTime(new LocalTime(8, 0), zone), day.toDateTime(new LocalTime(11, 0), zone));
        attack.save();
        FactorQty deletedAttack = headache.createUnclassifiedQuantity();
        deletedAttack.setInterval(day.toDateTime(new LocalTime(14, 0), zone), day.toDateTime(new LocalTime(15, 0), zone));
        deletedAttack.save();
        // The attack is saved before being deleted, so it has already been written when it is
        // deleted.
        deletedAttack.delete();

        FactorBase mood = (FactorBase) manager.getFactorByGlobalId("mood");
        FactorQty moodEntry = mood.getEntry(day, null);
        moodEntry.setValue(7.5);
        moodEntry.save();
        FactorBase stress = (FactorBase) manager.getFactorByGlobalId("stress");
        FactorQty stressEntry = stress.getEntry(day, null);
        stressEntry.setValue(3.0);
        stressEntry.save();
        // As with the attack, the stress entry is written first and then deleted.
        stressEntry.delete();

        // Without both steps the store could answer from the cached objects above and never read
        // the database.
        DataTestSupport.clearQtyCache();
        HealthDataStore.getInstance().reset(app);

        List<FactorQty> attacks = HealthDataStore.getInstance().getEntries(day);
        assertEquals(1, attacks.size());
        assertEquals(attack.getFactorQtyId(), attacks.get(0).getFactorQtyId());
        // DateTime.equals compares the zone's chronology as well as the instant, so the end must
        // come back in the app's zone.
        assertEquals(day.toDateTime(new LocalTime(11, 0), zone), attacks.get(0).getEnd());
        FactorQty storedMood = HealthDataStore.getInstance().getFactorEntry(mood, day, null);
        assertEquals(moodEntry.getFactorQtyId(), storedMood.getFactorQtyId());
        // A delta of 0 requires the stored value to come back exactly.
        assertEquals(7.5, storedMood.getValue(), 0);
        assertNull(HealthDataStore.getInstance().getFactorEntry(stress, day, null));
        // With no stored entry left for that day, getEntry creates a new one instead of reviving
        // the deleted one.
        assertTrue(stress.getEntry(day, null).isNew());
    }
}
