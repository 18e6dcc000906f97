package com.vallalix.android.m_sense.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.util.FactorManager;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The figures of the headache statistics and of the doctor report: attacks per group, pain days,
 * average intensity and duration of a month.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupStatisticsMonthTest {
    private Headache headache;
    private DateTimeZone zone;

    @Test
    public void aMonthOfAttacksIsCountedPerGroupAndDay() throws Exception {
        MsenseApplication app = DataTestSupport.restartApp();
        headache = FactorManager.getInstance().getHeadache();
        zone = MsenseApplication.getAppTimeZone();
        // The first day of the month four months back, so the month and its overrun lie in the
        // past.
        LocalDate month = LocalDate.now(zone).minusMonths(4).withDayOfMonth(1);
        // The last day of that month.
        LocalDate last = month.dayOfMonth().withMaximumValue();

        // a migraine and a tension-type headache of six hours each
        attack(at(month.withDayOfMonth(3), 6), at(month.withDayOfMonth(3), 12), 8, 1, 1, 1, 1, 0, 1, 1, 0, 0);
        attack(at(month.withDayOfMonth(10), 6), at(month.withDayOfMonth(10), 12), 2, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // an unclassified attack of 28 hours over three days, and one of 7 hours into the next month without an intensity
        attack(at(month.withDayOfMonth(20), 22), at(month.withDayOfMonth(22), 2), 5);
        // The last day at 18:00 to the next day at 01:00 is 7 hours; -1 gives it no intensity.
        attack(at(last, 18), at(last.plusDays(1), 1), -1);
        // Rebuilds the statistics from the saved attacks.
        HealthDataStore.getInstance().reset(app);
        GroupStatistics stats = HealthDataStore.getInstance().getStatistics();
        int y = month.getYear();
        int m = month.getMonthOfYear();

        // The two unclassified attacks count as neither migraine nor tension-type headache.
        assertEquals(4, stats.countFor(Headache.Group.ALL));
        assertEquals(1, stats.countFor(Headache.Group.MIGRAINE));
        assertEquals(1, stats.countFor(Headache.Group.TTH));
        assertEquals(2, stats.countFor(Headache.Group.NOT_MIGRAINE_OR_TTH));

        // pain days: 3, 10, 20-22 and the last day; the next month gets its first day
        assertEquals(Integer.valueOf(6), stats.countOnDay(Headache.Group.ALL, y, m));
        assertEquals(Integer.valueOf(1), stats.countOnDay(Headache.Group.MIGRAINE, y, m));
        // Days 20 to 22 and the last day.
        assertEquals(Integer.valueOf(4), stats.countOnDay(Headache.Group.NOT_MIGRAINE_OR_TTH, y, m));
        LocalDate next = month.plusMonths(1);
        // The overrun into the next month gives that month one pain day.
        assertEquals(Integer.valueOf(1), stats.countOnDay(Headache.Group.ALL, next.getYear(), next.getMonthOfYear()));

        // the attack without an intensity is left out of the average: (8 + 2 + 5) / 3
        assertEquals(5f, stats.averageIntensityOnDay(Headache.Group.ALL, y, m), 0.001f);
        assertEquals(8f, stats.averageIntensityOnDay(Headache.Group.MIGRAINE, y, m), 0.001f);
        // an attack counts in the month it begins in
        assertNull(stats.averageIntensityOnDay(Headache.Group.ALL, next.getYear(), next.getMonthOfYear()));

        // (6 + 6 + 28 + 7) / 4 and (28 + 7) / 2 hours
        assertEquals(Long.valueOf(47 * 3600000L / 4), stats.averageDurationOnDay(Headache.Group.ALL, y, m));
        assertEquals(Long.valueOf(35 * 3600000L / 2), stats.averageDurationOnDay(Headache.Group.NOT_MIGRAINE_OR_TTH, y, m));
        // The next month has no attack beginning in it, so no average.
        assertNull(stats.averageDurationOnDay(Headache.Group.TTH, next.getYear(), next.getMonthOfYear()));
    }

    private DateTime at(LocalDate day, int hour) {
        // The given hour of the day, in the app's time zone.
        return day.toDateTime(new LocalTime(hour, 0), zone);
    }

    /** Saves an attack with its intensity (none when negative) and answers in the questionnaire's order. */
    private void attack(DateTime begin, DateTime end, double intensity, double... answers) {
        FactorQty attack = headache.createUnclassifiedQuantity();
        attack.setInterval(begin, end);
        attack.save();
        // The questionnaire is answered after the attack is saved.
        DataTestSupport.answerHeadache(headache, attack, intensity, answers);
    }
}
