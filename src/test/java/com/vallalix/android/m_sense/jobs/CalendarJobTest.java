/*
 * Drives the app under Robolectric with the Joda clock fixed on a known day. It saves a three-hour
 * headache yesterday and an entry of every enabled factor the day before, restarts the app so the
 * calendar is built from the stored data, and opens the calendar from the drawer. It then checks
 * each day cell's background level, which packs the day's state as bit flags. Finally it sends a
 * tap to the headache day's cell and checks that the pager returns to its first item with that day
 * as the current day.
 */
package com.vallalix.android.m_sense.jobs;

import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.vallalix.android.m_sense.AppTestSupport;
import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.ui.views.calendar.CalendarAdapter;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 4: the calendar shows which days are complete and which had a headache, and a tap on a day
 * opens the diary on it.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest {
    /**
     * Indexed by Joda's day of week minus one, so Monday (1) maps to day1 and Sunday (7) to day7.
     */
    private static final int[] DAY_IDS = {R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6, R.id.day7};
    /**
     * Flags are OR-ed into one background level; the headache day expects 0x8 | 0x1 | 0x10 = 0x19
     * (25), the complete day just 0x8.
     */
    private static final int MISSING_FACTOR = 0x1, BEFORE_TODAY = 0x8, HEADACHE = 0x10;

    @After
    public void stop() {
        AppTestSupport.stopServers();
        // Returns Joda to the system clock so later tests do not run on the fixed day.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void theCalendarShowsTheStateOfTheDaysAndATapOpensTheDiaryOnTheDay() throws Exception {
        DateTimeZone zone = MsenseApplication.getAppTimeZone();
        LocalDate today = new LocalDate(2024, 5, 15), headacheDay = today.minusDays(1), completeDay = today.minusDays(2);
        UserSteps.now(today, 15);
        DataTestSupport.restartApp();
        AppTestSupport.startServers();
        AppTestSupport.launchMain();
        // a headache yesterday and every factor entered the day before, then the app starts again
        FactorQty attack = FactorManager.getInstance().getHeadache().createUnclassifiedQuantity();
        attack.setInterval(headacheDay.toDateTime(new LocalTime(8, 0), zone), headacheDay.toDateTime(new LocalTime(11, 0), zone));
        attack.save();
        // Giving every enabled factor a value of 1.0 on this day is what keeps MISSING_FACTOR off
        // its cell.
        for (FactorBase factor : FactorManager.getInstance().getSortedEnabledFactors()) {
            FactorQty entry = factor.getEntry(completeDay, null);
            entry.setValue(1.0);
            entry.save();
        }
        DataTestSupport.restartApp();
        MainActivity main = (MainActivity) AppTestSupport.launch();

        ((NavigationView) main.findViewById(R.id.drawerNavigationView)).getMenu().performIdentifierAction(R.id.draweritem_calendar, 0);
        UserSteps.settle(main.findViewById(R.id.vpPager));
        RecyclerView calendar = (RecyclerView) main.findViewById(R.id.calendarView);
        assertEquals(BEFORE_TODAY, cell(calendar, completeDay).getBackground().getLevel());
        // The headache day has no factor entries, so it carries MISSING_FACTOR alongside HEADACHE.
        assertEquals(BEFORE_TODAY | MISSING_FACTOR | HEADACHE, cell(calendar, headacheDay).getBackground().getLevel());

        // a tap on the headache day
        View cell = cell(calendar, headacheDay);
        int[] at = new int[2], origin = new int[2];
        cell.getLocationInWindow(at);
        calendar.getLocationInWindow(origin);
        // Window positions are turned into coordinates relative to the RecyclerView, because the
        // events go to it; the point is the cell's centre.
        float x = at[0] - origin[0] + cell.getWidth() / 2f, y = at[1] - origin[1] + cell.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make up a single tap.
        calendar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        UserSteps.settle(calendar);

        ViewPager pager = (ViewPager) main.findViewById(R.id.vpPager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(headacheDay, MsenseApplication.getInstance().getCurrentDay());
        // the diary on yesterday, its info bar on the headache
        assertTrue(AppTestSupport.texts(pager).contains(main.getString(R.string.diary_info_toolbar_attack)));
    }

    /** The calendar's view of a day: its week's row, the day's column. */
    private static View cell(RecyclerView calendar, LocalDate day) {
        // The adapter finds the row of the week holding the day; that row must already be laid
        // out, or the view holder lookup returns null.
        int week = ((CalendarAdapter) calendar.getAdapter()).findWeekPosition(day);
        return calendar.findViewHolderForAdapterPosition(week).itemView.findViewById(DAY_IDS[day.getDayOfWeek() - 1]);
    }
}
