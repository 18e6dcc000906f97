/*
 * Drives the headache report flow of the main activity against a fixed clock and one stored
 * headache, then checks which start times are turned down and what ends up stored. Setup pins
 * Joda's clock to 15:00 of the test day, restarts the app data and saves a headache from 14:30 to
 * 15:30, so "now" lies inside it. Each report sets the summary fragment's pickers and presses
 * next. It then waits for the database queue and drains the main looper. Stored headaches are read
 * back from the health data store.
 */
package com.vallalix.android.m_sense.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.NumberPicker;

import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.ui.fragments.HeadacheFactorPagerAdapter.HeadacheQuestionaire;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Reporting a new headache: its start is refused when it lies in another headache or ahead of now;
 * a start two hours back is saved and the questionnaire opens on its end.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadacheSummaryFragmentTest {

    /**
     * Every time the test builds uses the app's own zone, so picker hours and stored intervals
     * refer to the same wall-clock hours.
     */
    private final DateTimeZone zone = MsenseApplication.getAppTimeZone();
    private final LocalDate today = new LocalDate(2024, 5, 15);

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // "now" is today at 15:00, inside a headache from 14:30 to 15:30
        DateTimeUtils.setCurrentMillisFixed(at(15, 0).getMillis());
        // The clock is fixed before the restart and before the activity is built, so everything
        // they do already sees 15:00 as now.
        DataTestSupport.restartApp();
        FactorQty headache = FactorManager.getInstance().getHeadache().createUnclassifiedQuantity();
        // 14:30 to 15:30 spans the fixed now, which is why the time pickers appear in report() and
        // why a start at 15:00 collides.
        headache.setInterval(at(14, 30), at(15, 30));
        headache.save();
        // setup() takes the activity through create, start and resume; idle then runs the work
        // they posted to the main looper.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        // Restores the system clock so the fixed time does not carry over into other tests in the
        // same JVM.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void aNewStartInAnotherHeadacheOrAheadOfNowIsRefused() throws Exception {
        // Opens the summary screen; idling lets its fragment transaction finish before report()
        // looks the fragment up.
        activity.reportHeadache();
        idle();

        // 15:00 falls inside 14:30–15:30, so the collide message is expected; 16:00 is an hour
        // after the fixed now, so the future message follows; neither is stored, which leaves one
        // headache.
        report(15, 0);
        assertEquals(activity.getString(R.string.report_migraine_msg_attacks_collide), ShadowToast.getTextOfLatestToast());
        report(16, 0);
        assertEquals(activity.getString(R.string.report_migraine_msg_attack_start_in_future), ShadowToast.getTextOfLatestToast());
        assertEquals(1, headachesOfToday().size());

        // 13:00 is two hours before now and outside the stored headache, so it is saved; the check
        // accepts it on either entry because the order of the list is not assumed.
        report(13, 0);
        List<FactorQty> headaches = headachesOfToday();
        assertEquals(2, headaches.size());
        assertTrue(at(13, 0).isEqual(headaches.get(0).getBegin()) || at(13, 0).isEqual(headaches.get(1).getBegin()));
        // After an accepted start the questionnaire fragment is shown, and its pager must sit on
        // the end time page.
        ViewPager questions = DiaryTestActivity.findPager(fragment(HeadacheQuestionaireFragment.class).getView());
        assertEquals(HeadacheQuestionaire.ENDTIME_FRAGMENT.ordinal(), questions.getCurrentItem());
    }

    private DateTime at(int hour, int minute) {
        // Starting at midnight in the app zone and then setting the hour and minute leaves seconds
        // and millis at zero, so the result compares equal to begins stored at whole minutes.
        return today.toDateTimeAtStartOfDay(zone).withHourOfDay(hour).withMinuteOfHour(minute);
    }

    /** Picks today and a time (the pickers show, as now lies in a headache) and reports the headache. */
    private void report(int hour, int minute) throws Exception {
        // Clearing toasts first means the latest toast afterwards can only come from this report.
        ShadowToast.reset();
        Fragment summary = fragment(HeadacheSummaryFragment.class);
        assertTrue(summary.getView().findViewById(R.id.select_other_time_block).isShown());
        // the day picker offers the last 31 days, today last
        ((NumberPicker) summary.getView().findViewById(R.id.datepicker_migraine_attack)).setValue(30);
        ((NumberPicker) summary.getView().findViewById(R.id.timepicker_migraine_attack_hours)).setValue(hour);
        ((NumberPicker) summary.getView().findViewById(R.id.timepicker_migraine_attack_minutes)).setValue(minute);
        summary.getView().findViewById(R.id.bottomnavigation_next_button).findViewById(R.id.ripple).performClick();
        // Waiting for the database queue before draining the looper lets the save finish before
        // the main-looper work that follows it runs.
        DataTestSupport.awaitDatabaseQueue();
        idle();
    }

    private Fragment fragment(Class<?> type) {
        // Returns the first fragment of the given type that the support manager holds, or null
        // when there is none; callers use the result directly.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    private List<FactorQty> headachesOfToday() throws Exception {
        // The cache is cleared and the store reset before reading, so the list reflects what the
        // reports saved.
        DataTestSupport.clearQtyCache();
        HealthDataStore.getInstance().reset(activity.getApplication());
        return HealthDataStore.getInstance().getEntries(today);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
