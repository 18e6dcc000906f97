package com.vallalix.android.m_sense.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallalix.android.m_sense.AppTestSupport;
import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.factor.NumericEntry;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.ui.fragments.DiaryTestActivity;
import com.vallalix.android.m_sense.ui.fragments.FactorPagerAdapter;
import com.vallalix.android.m_sense.ui.views.factorview.diary.DiaryFactorView;
import com.vallalix.android.m_sense.ui.views.wheel.DayWheelAdapter;
import com.vallalix.android.m_sense.ui.views.wheel.VisorSelectionView;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Job 1: the diary. A day picked on the day wheel shows its entries on the factor arcs and the
 * info bar; a factor opened from the diary takes an entry for that day.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryJobTest {

    @After
    public void stop() {
        AppTestSupport.stopServers();
    }

    @Test
    public void aDayPickedOnTheWheelShowsItsEntriesOnTheArcsAndTheInfoBar() throws Exception {
        MsenseApplication app = DataTestSupport.restartApp();
        AppTestSupport.startServers();
        MainActivity main = AppTestSupport.launchMain();
        showDiary(main);
        LocalDate today = app.getCurrentDay();
        int mandatory = FactorManager.getInstance().getActiveFactors().size();
        assertEquals(missing(app, mandatory), infoBarText(main));

        // today's stress: its row opens the stress scale, the slider is let go at its top
        enterOnSlider(main, "stress");
        DiaryFactorView stress = row(main, "stress");
        assertArc(stress, 10.0);
        assertEquals("10 / 10", valueText(stress));
        assertEquals(missing(app, mandatory - 1), infoBarText(main));

        // yesterday, picked on the wheel, has no entries yet (the wheel shows its days from its first layout
        // after the diary's first one, here the one when the input closed)
        VisorSelectionView wheel = (VisorSelectionView) main.findViewById(R.id.daySelector);
        tapDay(wheel, today.minusDays(1));
        assertEquals(today.minusDays(1), app.getCurrentDay());
        assertTrue(Float.isNaN(stress.getBoundArc().getValue()));
        assertEquals(missing(app, mandatory), infoBarText(main));

        // yesterday's mood, opened from its row, goes on the day picked
        enterOnSlider(main, "mood");
        assertArc(row(main, "mood"), moodMax());
        assertEquals(missing(app, mandatory - 1), infoBarText(main));
        assertEquals(moodMax(), factor("mood").getEntry(today.minusDays(1), null).getValue(), 0);

        // back on today: today's stress again, and no mood
        tapDay(wheel, today);
        assertEquals(today, app.getCurrentDay());
        assertArc(stress, 10.0);
        assertTrue(Float.isNaN(row(main, "mood").getBoundArc().getValue()));
        assertEquals(missing(app, mandatory - 1), infoBarText(main));
    }

    private static double moodMax() {
        return ((NumericEntry) factor("mood")).maxValue();
    }

    private static FactorBase factor(String globalId) {
        return (FactorBase) FactorManager.getInstance().getFactorByGlobalId(globalId);
    }

    /** Opens the factor's row, lets the slider go at its top and closes the input again. */
    private static void enterOnSlider(MainActivity main, String globalId) throws Exception {
        View page = page(open(main, globalId));
        touch(page.findViewById(R.id.scaleSeekBar), 1f);
        main.onBackPressed();
        AppTestSupport.idle();
        // the arcs move to their new values
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void assertArc(DiaryFactorView row, double value) {
        assertEquals(row.getFactor().getRelativeValue(value), row.getBoundArc().getValue(), 1e-6);
    }

    /** Taps the day on the wheel; the wheel turns it under its visor and the diary shows it. */
    private static void tapDay(VisorSelectionView wheel, LocalDate day) throws Exception {
        View item = wheel.getLayoutManager().findViewByPosition(((DayWheelAdapter) wheel.getAdapter()).indexOf(day));
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        AppTestSupport.idle();
    }

    private static String missing(MsenseApplication app, int count) {
        return app.getResources().getQuantityString(R.plurals.diary_info_toolbar_missing_factor_inputs, count, count);
    }

    private static String infoBarText(MainActivity main) {
        return ((TextView) main.findViewById(R.id.diaryInfoToolbar).findViewById(R.id.infoText)).getText().toString();
    }

    static String valueText(DiaryFactorView row) {
        return ((TextView) row.findViewById(R.id.factorQtyValue)).getText().toString();
    }

    /** The start screen's diary button. */
    static void showDiary(MainActivity main) throws Exception {
        main.findViewById(R.id.startscreen_locked_button_diary).performClick();
        AppTestSupport.idle();
    }

    /** The diary's row of the factor. */
    static DiaryFactorView row(MainActivity main, String globalId) {
        return findRow(main.findViewById(R.id.factorlistLayout), globalId);
    }

    private static DiaryFactorView findRow(View view, String globalId) {
        if (view instanceof DiaryFactorView && ((DiaryFactorView) view).getFactor().getGlobalId().equals(globalId)) {
            return (DiaryFactorView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DiaryFactorView found = findRow(((ViewGroup) view).getChildAt(i), globalId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the factor's row in the diary; returns the pager of the input screen it opens. */
    static ViewPager open(MainActivity main, String globalId) throws Exception {
        row(main, globalId).performClick();
        AppTestSupport.idle();
        Fragment input = main.getSupportFragmentManager().findFragmentById(R.id.factorInputContainer);
        return DiaryTestActivity.findPager(input.getView());
    }

    /** The view of the input pager's current page, whose control has room on it. */
    static View page(ViewPager pager) throws Exception {
        AppTestSupport.idle();
        View page = ((FactorPagerAdapter) pager.getAdapter()).getFragmentAt(pager, pager.getCurrentItem()).getView();
        assertTrue(page.findViewById(R.id.factorinput_control).getHeight() > 0);
        return page;
    }

    /** A finger put down and lifted on the view, at the fraction of its width. */
    public static void touch(View view, float fraction) throws Exception {
        float x = view.getWidth() * fraction;
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppTestSupport.idle();
    }
}
