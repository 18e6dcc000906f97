/*
 * Opens HeadacheQuestionaireFragment on a saved headache in a DiaryTestActivity, at a chosen page
 * of its ViewPager, and drives it by setting number pickers and clicking the ripple views of its
 * buttons. Each click resets the toasts and runs the main looper, so the latest toast tells
 * whether a start or end was refused. After each check the headache is read back by id once queued
 * database work has finished, which shows which interval was stored. The clock is fixed, so today,
 * yesterday and the future are the same on every run.
 */
package com.vallalix.android.m_sense.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.NumberPicker;

import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.ui.fragments.HeadacheFactorPagerAdapter.HeadacheQuestionaire;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The headache questionnaire: its pages in order with the navigation between them, and the start
 * and end of a headache checked against the other headaches and against the present before they
 * are saved.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadacheQuestionaireTest {

    /**
     * All dates are taken in the app's own zone, which is also the zone at() builds its times in.
     */
    private final DateTimeZone zone = MsenseApplication.getAppTimeZone();
    private final LocalDate today = new LocalDate(2024, 5, 15);
    private final LocalDate yesterday = today.minusDays(1);

    private DiaryTestActivity activity;
    private HeadacheQuestionaireFragment questionaire;

    @Before
    public void setUp() throws Exception {
        // "now" is today at 15:00
        DateTimeUtils.setCurrentMillisFixed(at(today, 15, 0).getMillis());
        DataTestSupport.restartApp();
    }

    @After
    public void tearDown() {
        // Joda's current time is global to the JVM, so it is reset to the system clock after each
        // test.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void theQuestionsComeInTheirOrderAndTheLastOneLeavesTheQuestionnaire() {
        // The pages are listed in pager order. Positions match the HeadacheQuestionaire ordinals,
        // as the start-time test checks with ENDTIME_FRAGMENT.ordinal().
        Class<?>[] pages = {HeadacheStartTimeFragment.class, MigraineEndTimeFragment.class, PainIntensityFragment.class,
                LocalisationInputFragment.class, HeadacheQualityFragment.class, PainActivityFragment.class,
                HeadacheEpiphenomenaFragment.class, HeadacheAuraFragment.class, PainMedicationFragment.class};
        // Opening at PAININTENSITY_FRAGMENT shows position 2 straight away.
        open(saveHeadache(at(yesterday, 10, 0), at(yesterday, 12, 0)), HeadacheQuestionaire.PAININTENSITY_FRAGMENT);
        ViewPager pager = pager();
        assertEquals(2, pager.getCurrentItem());

        // Steps from position 2 to 7, checking each page and that next moves exactly one place, so
        // the loop ends on pages[8].
        for (int i = 2; i < pages.length - 1; i++) {
            assertEquals(pages[i], page().getClass());
            click(R.id.factorinput_next_button);
            assertEquals(i + 1, pager.getCurrentItem());
        }
        assertEquals(pages[8], page().getClass());
        click(R.id.factorinput_previous_button);
        assertEquals(7, pager.getCurrentItem());
        // setQuestionaire also moves a questionnaire that is already shown, here back to position
        // 0. The looper must run before the page is read.
        questionaire.setQuestionaire(HeadacheQuestionaire.STARTTIME_FRAGMENT);
        idle();
        assertEquals(pages[0], page().getClass());
        pager.setCurrentItem(1);
        idle();
        assertEquals(pages[1], page().getClass());

        // On the last page, PainMedicationFragment, next removes the questionnaire fragment.
        questionaire.setQuestionaire(HeadacheQuestionaire.PAINMEDICATION_FRAGMENT);
        idle();
        click(R.id.factorinput_next_button);
        assertFalse(questionaire.isAdded());
    }

    @Test
    public void aNewStartIsRefusedWhenItMeetsAnotherHeadachePassesTheEndOrLiesAhead() throws Exception {
        // The open headache from 8:00 and the 10 to 12 headache give the third one, 14:00 to
        // 14:30, something to collide with.
        FactorQty open = saveHeadache(at(yesterday, 8, 0), null);
        saveHeadache(at(yesterday, 10, 0), at(yesterday, 12, 0));
        FactorQty headache = saveHeadache(at(yesterday, 14, 0), at(yesterday, 14, 30));

        open(headache, HeadacheQuestionaire.STARTTIME_FRAGMENT);
        // 11:00 lies inside 10:00 to 12:00, and 15:00 lies after the 14:30 end. Each refusal
        // checks its toast and that the stored times are unchanged.
        setStart(yesterday, 11, 0);
        assertRefused(R.string.report_migraine_msg_attacks_collide, headache, at(yesterday, 14, 0), at(yesterday, 14, 30));
        setStart(yesterday, 15, 0);
        assertRefused(R.string.report_migraine_msg_attack_start_after_end, headache, at(yesterday, 14, 0), at(yesterday, 14, 30));

        // 13:00 meets neither of the other headaches, so it is stored and the pager moves on to
        // the end-time page.
        setStart(yesterday, 13, 0);
        assertSaved(headache, at(yesterday, 13, 0), at(yesterday, 14, 30));
        assertEquals(HeadacheQuestionaire.ENDTIME_FRAGMENT.ordinal(), pager().getCurrentItem());

        open(open, HeadacheQuestionaire.STARTTIME_FRAGMENT);
        setStart(today, 16, 0);
        // 16:00 today is after the fixed 15:00. The open headache's stored end reads back one
        // millisecond after its begin.
        assertRefused(R.string.report_migraine_msg_attack_start_in_future, open, at(yesterday, 8, 0), at(yesterday, 8, 0).plusMillis(1));
    }

    @Test
    public void anEndIsRefusedBeforeTheStartWhenItMeetsAnotherHeadacheOrLiesAhead() throws Exception {
        FactorQty first = saveHeadache(at(yesterday, 10, 0), at(yesterday, 12, 0));
        FactorQty second = saveHeadache(at(yesterday, 14, 0), at(yesterday, 14, 30));

        open(first, HeadacheQuestionaire.ENDTIME_FRAGMENT);
        // For the first headache, 10 to 12, an end at 9:00 comes before the start, and an end at
        // 15:00 would span the second headache, 14:00 to 14:30.
        setEnd(yesterday, 9, 0);
        assertRefused(R.string.report_migraine_msg_attack_end_before_start, first, at(yesterday, 10, 0), at(yesterday, 12, 0));
        setEnd(yesterday, 15, 0);
        assertRefused(R.string.report_migraine_msg_attacks_collide, first, at(yesterday, 10, 0), at(yesterday, 12, 0));

        open(second, HeadacheQuestionaire.ENDTIME_FRAGMENT);
        // Ending the second headache today at 16:00 passes the fixed now. 14:00 today is accepted,
        // giving a 24-hour headache across midnight.
        setEnd(today, 16, 0);
        assertRefused(R.string.report_migraine_msg_attack_end_in_future, second, at(yesterday, 14, 0), at(yesterday, 14, 30));
        setEnd(today, 14, 0);
        assertSaved(second, at(yesterday, 14, 0), at(today, 14, 0));
    }

    private DateTime at(LocalDate day, int hour, int minute) {
        // Takes the start of the day and then sets hour and minute, so seconds and milliseconds
        // are zero.
        return day.toDateTimeAtStartOfDay(zone).withHourOfDay(hour).withMinuteOfHour(minute);
    }

    /** Saves a headache; a null end leaves it open (no end set). */
    private FactorQty saveHeadache(DateTime begin, DateTime end) {
        FactorQty headache = FactorManager.getInstance().getHeadache().createUnclassifiedQuantity();
        headache.setInterval(begin, end);
        headache.save();
        return headache;
    }

    /**
     * Each call builds a new activity and fragment and replaces both fields. The headache and page
     * are set before show, so the pager opens at that page.
     */
    private void open(FactorQty headache, HeadacheQuestionaire page) {
        activity = Robolectric.buildActivity(DiaryTestActivity.class).setup().get();
        questionaire = new HeadacheQuestionaireFragment();
        questionaire.setQty(headache);
        questionaire.setQuestionaire(page);
        activity.show(questionaire);
        idle();
    }

    private ViewPager pager() {
        return DiaryTestActivity.findPager(questionaire.getView());
    }

    private FactorInputFragment page() {
        ViewPager pager = pager();
        // Asks the adapter for the fragment at the current position rather than searching the view
        // tree.
        return (FactorInputFragment) ((HeadacheFactorPagerAdapter) pager.getAdapter()).getFragmentAt(pager, pager.getCurrentItem());
    }

    /** Picks a day (offered from 5 days before the headache's start) and a time, then sets the start. */
    private void setStart(LocalDate day, int hour, int minute) throws Exception {
        // The picker value is the day's offset from the first day offered. With the headache
        // starting yesterday, yesterday is 5 and today is 6. The headache's current begin is read,
        // so a start changed earlier shifts the range.
        pick(R.id.datepicker_migraine_attack_start, Days.daysBetween(page().getCurrentQty().getBegin().toLocalDate().minusDays(5), day).getDays());
        pick(R.id.timepicker_migraine_attack_start_hours, hour);
        pick(R.id.timepicker_migraine_attack_start_minutes, minute);
        click(R.id.factorinput_next_button);
    }

    /** Picks a day (offered from 15 days before the headache's start) and a time, then sets the end. */
    private void setEnd(LocalDate day, int hour, int minute) throws Exception {
        // The end day is counted the same way, but from 15 days before the start, so yesterday is
        // 15 and today is 16.
        pick(R.id.datepicker_migraine_attack_end, Days.daysBetween(page().getCurrentQty().getBegin().toLocalDate().minusDays(15), day).getDays());
        pick(R.id.timepicker_migraine_attack_end_hours, hour);
        pick(R.id.timepicker_migraine_attack_end_minutes, minute);
        click(R.id.factorinput_next_button);
    }

    private void pick(int pickerId, int value) {
        ((NumberPicker) page().getView().findViewById(pickerId)).setValue(value);
    }

    private void click(int buttonId) {
        // Toasts are cleared before each click, so the latest toast can only come from this click.
        ShadowToast.reset();
        View button = page().getView().findViewById(buttonId);
        // The click goes to the ripple child of the button.
        button.findViewById(R.id.ripple).performClick();
        idle();
    }

    private void assertRefused(int message, FactorQty headache, DateTime begin, DateTime end) throws Exception {
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
        // A refusal must also leave the stored interval as it was.
        assertSaved(headache, begin, end);
    }

    private void assertSaved(FactorQty headache, DateTime begin, DateTime end) throws Exception {
        // Waits for queued database work, runs posted callbacks and clears the quantity cache
        // before looking the headache up by id. Begin and end are then compared to the
        // millisecond.
        DataTestSupport.awaitDatabaseQueue();
        idle();
        DataTestSupport.clearQtyCache();
        FactorQty stored = FactorQty.findById(headache.getFactorQtyId(), null);
        assertEquals(begin.getMillis(), stored.getBegin().getMillis());
        assertEquals(end.getMillis(), stored.getEnd().getMillis());
    }

    private static void idle() {
        // Runs the main looper's tasks that fall due within the next 100 ms, which lets page
        // changes and posted work finish.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }
}
