package com.vallalix.android.m_sense.ui.views.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** How the calendar cuts the days into week rows: a row never spans two months, and each row carries its seven dates. */
@RunWith(RobolectricTestRunner.class)
public class CalendarAdapterTest {

    @Test
    @Config(application = android.app.Application.class)
    public void weeksAreCutAtTheMonthBoundaryAndEndWithTheCentreMonth() {
        CalendarAdapter adapter = new CalendarAdapter(20);
        adapter.setCenterDate(new LocalDate(2016, 1, 14));

        // 1 January 2016 is a Friday: its row holds Friday to Sunday and has the month's header
        int first = adapter.findWeekPosition(new LocalDate(2016, 1, 1));
        // The row of the 1st starts on Monday 28 December yet ends on the 3rd. days holds all
        // seven dates from Monday, while containsDate covers only the row's own month.
        CalendarAdapter.CalendarWeek week = adapter.getWeek(first);
        assertEquals(new LocalDate(2016, 1, 3), week.lastDay);
        assertEquals(new LocalDate(2015, 12, 28), week.days[0]);
        assertFalse(week.containsDate(week.days[0]));
        // The row before holds the same Monday-to-Sunday dates, cut at the 31st. So a week split
        // by a month boundary becomes two rows with different headers.
        CalendarAdapter.CalendarWeek december = adapter.getWeek(first - 1);
        assertEquals(new LocalDate(2015, 12, 31), december.lastDay);
        assertEquals(new LocalDate(2016, 1, 1), december.days[4]);
        assertNotEquals(adapter.getHeaderId(first - 1), adapter.getHeaderId(first));

        // the rows of a month share one header, so any of its weeks leads back to the first row
        int middle = adapter.findWeekPosition(new LocalDate(2016, 1, 14));
        // The 14th is a Thursday, so its row starts on Monday the 11th. The same Monday start
        // makes its selectedIndex 3 in the next test.
        assertEquals(new LocalDate(2016, 1, 11), adapter.getWeek(middle).firstDay);
        assertEquals(first, adapter.findWeekStart(middle));

        // the list ends with the centre date's month
        assertEquals(adapter.getItemCount() - 1, adapter.findWeekPosition(new LocalDate(2016, 1, 31)));
        // -1 means no row. February lies after the centre month, which ends the list.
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
        // The row fetched earlier loses its mark in place. The 4th is a Monday, hence column 0 in
        // its own row.
        assertEquals(-1, week.selectedIndex);
        assertEquals(0, adapter.getWeek(adapter.findWeekPosition(new LocalDate(2016, 1, 4))).selectedIndex);
    }
}
