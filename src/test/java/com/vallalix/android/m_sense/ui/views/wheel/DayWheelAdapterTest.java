package com.vallalix.android.m_sense.ui.views.wheel;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.util.FactorManager;

import org.joda.time.DateTimeUtils;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The diary's day wheel: its days run from the first day to as many days past the selection as fit below the visor. */
@RunWith(RobolectricTestRunner.class)
public class DayWheelAdapterTest {

    @After
    public void tearDown() {
        // Restores the real clock. The fixed time is global to Joda-Time and would leak into later
        // tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Starts the app on Wednesday 13 January 2016 with a headache on the 12th and every tracked factor entered on the 11th.
     */
    private static void startWithData() throws Exception {
        // Noon keeps the instant inside the 13th even when the default zone and the app's zone
        // differ by some hours.
        DateTimeUtils.setCurrentMillisFixed(new LocalDate(2016, 1, 13).toDateTime(new LocalTime(12, 0)).getMillis());
        DataTestSupport.restartApp();
        FactorManager manager = FactorManager.getInstance();
        FactorQty attack = manager.getHeadache().createUnclassifiedQuantity();
        // Times are in the app's zone, so the attack falls on the 12th as the app counts days.
        attack.setInterval(new LocalDate(2016, 1, 12).toDateTime(new LocalTime(8, 0), MsenseApplication.getAppTimeZone()),
                new LocalDate(2016, 1, 12).toDateTime(new LocalTime(11, 0), MsenseApplication.getAppTimeZone()));
        attack.save();
        // An entry for every sorted enabled factor is what makes the 11th complete.
        for (FactorBase factor : manager.getSortedEnabledFactors()) {
            FactorQty entry = factor.getEntry(new LocalDate(2016, 1, 11), null);
            entry.setValue(1.0);
            entry.save();
        }
    }

    @Test
    public void eachDayShowsTheStateOfItsData() throws Exception {
        startWithData();
        DayWheelAdapter adapter = new DayWheelAdapter(50, 20);
        adapter.setSelectedDay(new LocalDate(2016, 1, 13));
        adapter.setStartOffset(120);

        // the 11th complete, the 12th with a headache, today, and a day to come
        int[] expected = {0x8, 0x8 | 0x10 | 0x1, 0x2 | 0x1, 0x4 | 0x1};
        for (int i = 0; i < expected.length; i++) {
            // A new holder per day, so no level is left over from binding an earlier day.
            DayWheelAdapter.DayViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
            adapter.onBindViewHolder(holder, adapter.indexOf(new LocalDate(2016, 1, 11 + i)));
            assertEquals(expected[i], holder.textView.getBackground().getLevel());
        }
    }

    @Test
    @Config(application = android.app.Application.class)
    public void daysReachPastTheSelectionByTheSpaceBelowTheVisor() {
        DayWheelAdapter adapter = new DayWheelAdapter(50, 20);
        LocalDate selected = new LocalDate(2016, 1, 14);
        adapter.setSelectedDay(selected);
        // without the visor's offset the wheel has no days yet
        assertEquals(0, adapter.getItemCount());

        // 120 px over items of 50 px: the list ends two days after the selection
        adapter.setStartOffset(120);
        int last = adapter.getItemCount() - 1;
        // The first day stays fixed whatever the selection is. A day's index is its distance in
        // days from it.
        assertEquals(new LocalDate(1986, 8, 8), adapter.getDay(0));
        assertEquals(selected.plusDays(2), adapter.getDay(last));
        assertEquals(Days.daysBetween(new LocalDate(1986, 8, 8), selected).getDays(), adapter.indexOf(selected));
        // -1 for a day past the end of the list.
        assertEquals(-1, adapter.indexOf(selected.plusDays(3)));

        // Moving the selection ten days on moves the end by the same ten days.
        adapter.setSelectedDay(selected.plusDays(10));
        assertEquals(selected.plusDays(12), adapter.getDay(adapter.getItemCount() - 1));
    }
}
