package com.vallalix.android.m_sense.jobs;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.vallalix.android.m_sense.AppTestSupport;
import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.ui.fragments.DiaryTestActivity;
import com.vallalix.android.m_sense.ui.fragments.FactorPagerAdapter;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 5: the start screen's last 30 days and today's progress circle follow the entries; "enter
 * data" opens the next factor without an entry, "end attack" the headache that has no end yet; on
 * the first day a return to the app keeps the diary.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreenJobTest {

    @After
    public void stop() {
        AppTestSupport.stopServers();
        DateTimeUtils.setCurrentMillisSystem();
    }

    private static void enter(FactorBase factor, LocalDate day) {
        FactorQty entry = factor.getEntry(day, null);
        entry.setValue(1.0);
        entry.save();
    }

    @Test
    public void theStartScreenFollowsTheEntriesAndOpensWhatIsMissingOrOpen() throws Exception {
        DateTimeZone zone = MsenseApplication.getAppTimeZone();
        LocalDate today = new LocalDate(2024, 5, 15);
        // the app is used from 20 days ago on, first at two at night
        UserSteps.now(today.minusDays(20), 2);
        DataTestSupport.restartApp();
        AppTestSupport.startServers();
        MainActivity first = AppTestSupport.launchMain();
        enter(FactorManager.getInstance().getSortedEnabledFactors().get(0), today.minusDays(20));
        // on the first day, coming back to the app later keeps the diary
        UserSteps.tap(first.findViewById(R.id.start_fragment), "Zum Tagebuch");
        UserSteps.now(today.minusDays(20), 12);
        AppTestSupport.leaveAndReturn(first);
        assertFalse(first.findViewById(R.id.start_fragment).isShown());

        // today: a headache three days ago, every factor two days ago, the first factor and the mood today
        UserSteps.now(today, 15);
        DataTestSupport.restartApp();
        FactorManager manager = FactorManager.getInstance();
        List<FactorBase> factors = manager.getSortedEnabledFactors();
        FactorQty attack = manager.getHeadache().createUnclassifiedQuantity();
        attack.setInterval(today.minusDays(3).toDateTime(new LocalTime(8, 0), zone), today.minusDays(3).toDateTime(new LocalTime(11, 0), zone));
        attack.save();
        for (FactorBase factor : factors) {
            enter(factor, today.minusDays(2));
        }
        enter(factors.get(0), today);
        enter((FactorBase) manager.getFactorByGlobalId("mood"), today);
        DataTestSupport.restartApp();
        MainActivity main = (MainActivity) AppTestSupport.launch();
        manager = FactorManager.getInstance();
        View start = main.findViewById(R.id.start_fragment);
        UserSteps.settle(start);
        assertTrue(start.isShown());

        // the 30 days up to yesterday: hidden before the first use; the first day and yesterday with
        // factors missing, the headache day, the complete day
        ViewGroup days = (ViewGroup) start.findViewById(R.id.startscreen_locked_past_days_list);
        assertEquals(View.GONE, days.getChildAt(9).getVisibility());
        assertTrue(days.getChildAt(10).findViewById(R.id.invalid_day_image).isShown());
        assertTrue(days.getChildAt(27).findViewById(R.id.day_with_attack_image).isShown());
        assertTrue(days.getChildAt(28).findViewById(R.id.valid_day_image).isShown());
        assertTrue(days.getChildAt(29).findViewById(R.id.invalid_day_image).isShown());
        // one of the three mandatory factors (sleep, mood, stress) is in today
        View circle = start.findViewById(R.id.day_progress_circle);
        assertEquals(1 / 3f, (Float) ReflectionHelpers.getField(circle, "_progress"), 1e-6);
        assertFalse(start.findViewById(R.id.end_attack_action_button).isShown());

        start.findViewById(R.id.enter_data_action_button).performClick();
        UserSteps.settle(start);
        ViewPager inputs = DiaryTestActivity.findPager(main.findViewById(R.id.factorInputContainer));
        assertEquals(factors.get(1).getGlobalId(), ((FactorPagerAdapter) inputs.getAdapter()).getFactorAt(inputs.getCurrentItem()).getGlobalId());

        // back over the diary to the start screen, now with a headache begun at one o'clock and not ended:
        // the circle is full and "end attack" takes the place of "enter data"
        main.onBackPressed();
        UserSteps.settle(start);
        FactorQty open = manager.getHeadache().createUnclassifiedQuantity();
        open.setBegin(today.toDateTime(new LocalTime(13, 0), zone));
        open.save();
        main.onBackPressed();
        UserSteps.settle(start);
        assertTrue(start.isShown());
        assertEquals(1f, (Float) ReflectionHelpers.getField(circle, "_progress"), 0);
        assertFalse(start.findViewById(R.id.enter_data_action_button).isShown());

        start.findViewById(R.id.end_attack_action_button).performClick();
        UserSteps.settle(start);
        List<String> summary = AppTestSupport.texts(main.findViewById(R.id.subfragmentContainer));
        assertTrue(summary.toString(), summary.contains("15.05.2024, 13:00"));
        assertTrue(summary.toString(), summary.contains(main.getString(R.string.migraine_end_not_set)));
    }
}
