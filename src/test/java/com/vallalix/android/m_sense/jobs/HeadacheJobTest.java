package com.vallalix.android.m_sense.jobs;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import com.vallalix.android.m_sense.AppTestSupport;
import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.ui.fragments.DiaryTestActivity;
import com.vallalix.android.m_sense.ui.fragments.HeadacheFactorPagerAdapter;
import com.vallalix.android.m_sense.ui.fragments.HeadacheQuestionaireFragment;
import com.vallalix.android.msense.R;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 3: a headache reported from the toolbar, its questions answered page by page, ended, shown in
 * the day's summary and deleted. (A start inside another headache is refused through MainActivity
 * in HeadacheSummaryFragmentTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class HeadacheJobTest {

    /**
     * A fixed day, so the dates the summary shows can be asserted exactly.
     */
    private final LocalDate today = new LocalDate(2024, 5, 15);

    @After
    public void stop() {
        AppTestSupport.stopServers();
        // Puts Joda's clock back on system time so the fixed time does not reach later tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void aHeadacheIsReportedAnsweredEndedShownAndDeleted() throws Exception {
        UserSteps.now(today, 15);
        DataTestSupport.restartApp();
        AppTestSupport.startServers();
        MainActivity main = AppTestSupport.launchMain();

        // it began two days ago at six: "other time" shows the day and time pickers (the day picker is on today)
        main.findViewById(R.id.report_headache_toolbar_button).performClick();
        UserSteps.settle(main.findViewById(R.id.subfragmentContainer));
        View summary = main.findViewById(R.id.subfragmentContainer);
        UserSteps.tap(summary, main.getString(R.string.select_time_other_time));
        NumberPicker day = (NumberPicker) summary.findViewById(R.id.datepicker_migraine_attack);
        // Two days before the day picker's start, today; the summary below shows that day.
        day.setValue(day.getValue() - 2);
        ((NumberPicker) summary.findViewById(R.id.timepicker_migraine_attack_hours)).setValue(6);
        ((NumberPicker) summary.findViewById(R.id.timepicker_migraine_attack_minutes)).setValue(0);
        UserSteps.press(summary.findViewById(R.id.bottomnavigation_next_button));

        // it began before today, so the questionnaire asks for the end first: at eight in the evening
        UserSteps.tap(page(main), main.getString(R.string.select_time_other_time));
        ((NumberPicker) page(main).findViewById(R.id.timepicker_migraine_attack_end_hours)).setValue(20);
        UserSteps.press(page(main).findViewById(R.id.factorinput_next_button));
        // pain intensity 7 with the arrow key
        SeekBar intensity = (SeekBar) page(main).findViewById(R.id.scaleSeekBar);
        // The summary expects 7 after seven presses, so the bar must start at zero and move one
        // step per press.
        for (int i = 0; i < 7; i++) {
            intensity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        UserSteps.press(page(main).findViewById(R.id.factorinput_next_button));
        // one-sided, pulsating, worse when active, nausea, no aura, no pain medication
        for (String answer : new String[]{"Ja", "Pulsierend", "Ja", "Übelkeit", "Nein", "Nein"}) {
            UserSteps.tap(page(main), answer);
            UserSteps.press(page(main).findViewById(R.id.factorinput_next_button));
        }

        // the last page leads back to the day's summary, which shows the headache
        List<String> shown = AppTestSupport.texts(summary);
        // containsAll does not check order, only that each text is shown somewhere in the summary.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(main.getString(R.string.headache_type_migraine),
                "13.05.2024, 06:00", "13.05.2024, 20:00", "Schmerzstärke", "7", "Einseitiger Schmerz", "Ja", "Übelkeit", "Aura", "Nein")));
        // The headache is stored under the day it began, not the day it ended.
        assertEquals(1, HealthDataStore.getInstance().getEntries(today.minusDays(2)).size());

        UserSteps.tap(summary, main.getString(R.string.button_delete_attack));
        // The confirmation is tapped on the dialog's own window; the activity's views do not hold
        // it.
        UserSteps.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.dialog_button_ok));
        // An empty back stack shows the summary closed after the delete.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(HealthDataStore.getInstance().getEntries(today.minusDays(2)).isEmpty());
    }

    /** The questionnaire's page on screen. */
    private static View page(MainActivity main) {
        // Looked up anew at each call, because every press moves the pager to another page; only
        // an added questionnaire counts.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HeadacheQuestionaireFragment && fragment.isAdded()) {
                ViewPager pager = DiaryTestActivity.findPager(fragment.getView());
                return ((HeadacheFactorPagerAdapter) pager.getAdapter()).getFragmentAt(pager, pager.getCurrentItem()).getView();
            }
        }
        throw new AssertionError("the questionnaire is not shown");
    }
}
