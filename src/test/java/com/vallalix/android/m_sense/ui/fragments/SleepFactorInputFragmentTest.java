/*
 * Checks that the sleep input screen refuses a sleep that overlaps the night already stored for
 * the next day and saves one that ends before it. The clock is fixed at 15:00 of the test day. The
 * test stores last night's sleep under today's sleep entry, opens the sleep factor pager for
 * yesterday in DiaryTestActivity and sets the start and end pickers through pickSleep. Saved
 * sleeps are read back as the children of a day's sleep entry.
 */
package com.vallalix.android.m_sense.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.NumberPicker;

import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.Minutes;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The sleep of a day is saved only when it does not overlap the sleep entered for another day.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepFactorInputFragmentTest {

    private final DateTimeZone zone = MsenseApplication.getAppTimeZone();
    private final LocalDate today = new LocalDate(2024, 5, 15);
    private final LocalDate yesterday = today.minusDays(1);

    @Before
    public void setUp() throws Exception {
        // The clock is fixed before the restart, so the app starts with 15:00 of the test day as
        // now.
        DateTimeUtils.setCurrentMillisFixed(at(today, 15, 0).getMillis());
        DataTestSupport.restartApp();
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void aSleepThatOverlapsTheNextNightIsRefusedAndOneThatDoesNotIsSaved() throws Exception {
        // "sleep" is the entry that owns a day's sleeps, and "sleep_time" creates the interval
        // quantity that is stored under it.
        FactorBase sleep = (FactorBase) FactorManager.getInstance().getFactorByGlobalId("sleep");
        Factor sleepTime = (Factor) FactorManager.getInstance().getFactorByGlobalId("sleep_time");
        // the night before today: yesterday 22:00 to today 06:00
        FactorQty night = sleepTime.createQuantity(sleep.getEntry(today, null));
        night.setInterval(at(yesterday, 22, 0), at(today, 6, 0));
        // The night is saved before the screen opens, so it is already stored when the overlap
        // check runs.
        night.saveNow(true, null);

        FactorPagerFragment fragment = FactorPagerFragment.create(sleep);
        // The day is set before the fragment is shown, so its pickers are for yesterday.
        fragment.onDayChanged(yesterday);
        DiaryTestActivity activity = Robolectric.buildActivity(DiaryTestActivity.class).setup().get();
        activity.show(fragment);
        idle();

        // the start picker runs from noon of the day before, the end picker from midnight, in 15 minute steps
        pickSleep(fragment, at(yesterday.minusDays(1), 23, 0), at(yesterday, 23, 0));
        assertEquals(activity.getString(R.string.toast_sleep_conflict), ShadowToast.getTextOfLatestToast());
        assertTrue(sleepsOf(sleep, yesterday).isEmpty());

        // Ending at 07:00 yesterday leaves fifteen hours before the stored night, so exactly one
        // sleep is saved, with these bounds.
        pickSleep(fragment, at(yesterday.minusDays(1), 23, 0), at(yesterday, 7, 0));
        List<FactorQty> saved = sleepsOf(sleep, yesterday);
        assertEquals(1, saved.size());
        assertEquals(at(yesterday.minusDays(1), 23, 0).getMillis(), saved.get(0).getBegin().getMillis());
        assertEquals(at(yesterday, 7, 0).getMillis(), saved.get(0).getEnd().getMillis());
    }

    private DateTime at(LocalDate day, int hour, int minute) {
        return day.toDateTimeAtStartOfDay(zone).withHourOfDay(hour).withMinuteOfHour(minute);
    }

    /** Turns both pickers as a user would and lets the end picker settle. */
    private void pickSleep(FactorPagerFragment fragment, DateTime start, DateTime end) throws Exception {
        ShadowToast.reset();
        NumberPicker startPicker = (NumberPicker) fragment.getView().findViewById(R.id.sleep_timepicker_start);
        NumberPicker endPicker = (NumberPicker) fragment.getView().findViewById(R.id.sleep_timepicker_end);
        // The start index is the minutes since noon of the day before yesterday divided by 15; a
        // start at 23:00 gives 660 / 15 = 44.
        startPicker.setValue(Minutes.minutesBetween(at(yesterday.minusDays(1), 12, 0), start).getMinutes() / 15);
        // The old value is kept for the listener call below.
        int old = endPicker.getValue();
        // The end index is the minutes since yesterday's midnight divided by 15; 23:00 gives 1380
        // / 15 = 92 and 07:00 gives 420 / 15 = 28.
        endPicker.setValue(Minutes.minutesBetween(at(yesterday, 0, 0), end).getMinutes() / 15);
        // NumberPicker.setValue does not call the change listener, so the private listener field
        // is read and called with the old and new values, as a turn by the user would do.
        NumberPicker.OnValueChangeListener listener = ReflectionHelpers.getField(endPicker, "mOnValueChangeListener");
        listener.onValueChange(endPicker, old, endPicker.getValue());
        // The save is awaited on the database queue before the looper runs what follows it.
        DataTestSupport.awaitDatabaseQueue();
        idle();
    }

    private List<FactorQty> sleepsOf(FactorBase sleep, LocalDate day) throws Exception {
        DataTestSupport.clearQtyCache();
        // The cache is cleared before reading, so the children reflect what the screen saved.
        return sleep.getEntry(day, null).getChildren(null);
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs the tasks that fall due within it,
        // including ones posted with a short delay.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }
}
