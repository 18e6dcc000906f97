/*
 * Checks two headache rules on a restarted app. First, an attack overlapping a saved one is
 * refused on save. Second, an attack's type follows from its intensity and answers. Each attack is
 * an unclassified quantity covering whole hours on a single date in the app's time zone, starting
 * ten days back. The classification cases use consecutive days, so they never overlap each other.
 */
package com.vallalix.android.m_sense.util;

import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DataHeadacheRulesTest {
    private Headache headache;
    private DateTimeZone zone;
    private LocalDate day;

    @Before
    public void startApp() throws Exception {
        DataTestSupport.restartApp();
        headache = FactorManager.getInstance().getHeadache();
        zone = MsenseApplication.getAppTimeZone();
        // Ten days back, so even the fifth classification day lies six days in the past.
        day = LocalDate.now(zone).minusDays(10);
    }

    private FactorQty attack(LocalDate date, int beginHour, int endHour) {
        FactorQty attack = headache.createUnclassifiedQuantity();
        // Both ends fall on the same date, so endHour must exceed beginHour; 8 and 11 give an
        // attack from 08:00 to 11:00.
        attack.setInterval(date.toDateTime(new LocalTime(beginHour, 0), zone), date.toDateTime(new LocalTime(endHour, 0), zone));
        return attack;
    }

    @Test
    public void anAttackMustNotOverlapAnother() {
        attack(day, 8, 11).save();
        try {
            // 10 to 12 overlaps the saved 8 to 11 by one hour, so save throws.
            attack(day, 10, 12).save();
            fail("overlapping attack saved");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().startsWith("Conflict"));
        }
        // Starting at 12, after the first attack ends at 11, so this one is accepted.
        FactorQty later = attack(day, 12, 13);
        later.save();
        // The search runs from this day's midnight to the next and finds two attacks, the first
        // and the later one; the refused attack was never stored.
        assertEquals(2, headache.findOverlapping(day.toDateTimeAtStartOfDay(zone), day.plusDays(1).toDateTimeAtStartOfDay(zone), 0, null).size());
    }

    private Headache.Type classified(FactorQty attack, double intensity, double... answers) {
        // Saved before answering so the attack has an id; its type is read from the value reloaded
        // by that id, after the answers are given.
        attack.save();
        DataTestSupport.answerHeadache(headache, attack, intensity, answers);
        return Headache.Type.fromQtyValue(FactorQty.findById(attack.getFactorQtyId(), null).getValue());
    }

    /**
     * Every case lasts six hours, so only intensity and answers differ between them.
     */
    @Test
    public void attacksAreClassifiedFromTheirAnswersAndDuration() {
        // severe, pulsating, one-sided, worse when active, nausea, light and noise: migraine
        assertEquals(Headache.Type.MIGRAINE, classified(attack(day, 6, 12), 8, 1, 1, 1, 1, 0, 1, 1, 0, 0));
        // mild, pressing, both sides, no symptoms: tension-type headache
        assertEquals(Headache.Type.TTH, classified(attack(day.plusDays(1), 6, 12), 2, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        // no pain and no aura: no headache
        assertEquals(Headache.Type.NO_HEADACHE, classified(attack(day.plusDays(2), 6, 12), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        // an aura is a migraine even when other answers are missing
        assertEquals(Headache.Type.MIGRAINE, classified(attack(day.plusDays(3), 6, 12), 5, 0, 0, 0, 0, 0, 0, 0, 1));
        // an unanswered question leaves the data missing
        assertEquals(Headache.Type.DATA_MISSING, classified(attack(day.plusDays(4), 6, 12), 8, 1, 1, 1, 1, 0, 1, 1));
    }
}
