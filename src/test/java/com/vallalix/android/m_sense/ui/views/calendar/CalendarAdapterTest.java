package com.vallalix.android.m_sense.ui.views.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** How the calendar cuts the days into week rows: a row never spans two months, and each row carries its seven dates. */
@RunWith(RobolectricTestRunner.class)
public class CalendarAdapterTest {
    private static final int[] DAY_IDS = {R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6, R.id.day7};

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Starts the app on Wednesday 13 January 2016 with a headache on the 12th and every tracked factor entered on the 11th.
     */
    public static void startWithData() throws Exception {
        DateTimeUtils.setCurrentMillisFixed(new LocalDate(2016, 1, 13).toDateTime(new LocalTime(12, 0)).getMillis());
        DataTestSupport.restartApp();
        FactorManager manager = FactorManager.getInstance();
        FactorQty attack = manager.getHeadache().createUnclassifiedQuantity();
        attack.setInterval(new LocalDate(2016, 1, 12).toDateTime(new LocalTime(8, 0), MsenseApplication.getAppTimeZone()),
                new LocalDate(2016, 1, 12).toDateTime(new LocalTime(11, 0), MsenseApplication.getAppTimeZone()));
        attack.save();
        for (FactorBase factor : manager.getSortedEnabledFactors()) {
            FactorQty entry = factor.getEntry(new LocalDate(2016, 1, 11), null);
            entry.setValue(1.0);
            entry.save();
        }
    }

    @Test
    @Config(application = android.app.Application.class)
    public void weeksAreCutAtTheMonthBoundaryAndEndWithTheCentreMonth() {
        CalendarAdapter adapter = new CalendarAdapter(20);
        adapter.setCenterDate(new LocalDate(2016, 1, 14));

        // 1 January 2016 is a Friday: its row holds Friday to Sunday and has the month's header
        int first = adapter.findWeekPosition(new LocalDate(2016, 1, 1));
        CalendarAdapter.CalendarWeek week = adapter.getWeek(first);
        assertEquals(new LocalDate(2016, 1, 3), week.lastDay);
        assertEquals(new LocalDate(2015, 12, 28), week.days[0]);
        assertFalse(week.containsDate(week.days[0]));
        CalendarAdapter.CalendarWeek december = adapter.getWeek(first - 1);
        assertEquals(new LocalDate(2015, 12, 31), december.lastDay);
        assertEquals(new LocalDate(2016, 1, 1), december.days[4]);
        assertNotEquals(adapter.getHeaderId(first - 1), adapter.getHeaderId(first));

        // the rows of a month share one header, so any of its weeks leads back to the first row
        int middle = adapter.findWeekPosition(new LocalDate(2016, 1, 14));
        assertEquals(new LocalDate(2016, 1, 11), adapter.getWeek(middle).firstDay);
        assertEquals(first, adapter.findWeekStart(middle));

        // the list ends with the centre date's month
        assertEquals(adapter.getItemCount() - 1, adapter.findWeekPosition(new LocalDate(2016, 1, 31)));
        assertEquals(-1, adapter.findWeekPosition(new LocalDate(2016, 2, 1)));
    }

    @Test
    @Config(application = android.app.Application.class)
    public void selectingADayMovesTheMarkToItsRowAndColumn() {
        CalendarAdapter adapter = new CalendarAdapter(20);
        adapter.setCenterDate(new LocalDate(2016, 1, 14));
        adapter.setSelectedDate(new LocalDate(2016, 1, 14));
        CalendarAdapter.CalendarWeek week = adapter.getWeek(adapter.findWeekPosition(new LocalDate(2016, 1, 14)));
        assertEquals(3, week.selectedIndex);

        adapter.setSelectedDate(new LocalDate(2016, 1, 4));
        assertEquals(-1, week.selectedIndex);
        assertEquals(0, adapter.getWeek(adapter.findWeekPosition(new LocalDate(2016, 1, 4))).selectedIndex);
    }
}
