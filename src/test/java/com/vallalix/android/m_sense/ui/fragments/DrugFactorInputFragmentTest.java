/*
 * Robolectric tests of the drug intake editor, run with the clock fixed at 15:00 on 2024-05-15 in
 * the app's time zone. setUp fixes the clock before the app restarts, builds the fragment for the
 * ibuprofen factor on today, and shows it in the test activity. Intakes are saved by setting the
 * hour and minute pickers and tapping the save ripple. They are read back as the children of the
 * intake factor's entry for today. tearDown puts the system clock back.
 */
package com.vallalix.android.m_sense.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factors.complex.IntakeFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.DrugFactor;
import com.vallalix.android.m_sense.jobs.DiaryJobTest;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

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
import java.util.concurrent.TimeUnit;

/**
 * The intake editor of a drug: an intake later than a quarter of an hour from now is refused, and
 * the drug editor's save button takes no tap while the name is empty, and a back press there
 * returns to the intake editor.
 */
@RunWith(RobolectricTestRunner.class)
public class DrugFactorInputFragmentTest {

    /**
     * Used both to fix the clock and to build the expected millis, so both stand in the same zone.
     */
    private final DateTimeZone zone = MsenseApplication.getAppTimeZone();
    private final LocalDate today = new LocalDate(2024, 5, 15);

    private DrugFactor drug;
    private DrugFactorInputFragment fragment;

    @Before
    public void setUp() throws Exception {
        // "now" is today at 15:00
        DateTimeUtils.setCurrentMillisFixed(today.toDateTimeAtStartOfDay(zone).withHourOfDay(15).getMillis());
        // Restarted after the clock is fixed, so the app starts with 15:00 as now.
        DataTestSupport.restartApp();
        drug = (DrugFactor) FactorManager.getInstance().getFactorByGlobalId("drug_ibuprofen");
        fragment = DrugFactorInputFragment.newInstance(drug, null, false, null);
        // The day is set before the fragment is shown, so the editor works on today.
        fragment.onDayChanged(today);
        Robolectric.buildActivity(DiaryTestActivity.class).setup().get().show(fragment);
        idle();
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void anIntakeAheadOfNowIsRefusedAndOneWithinTheQuarterHourIsSaved() throws Exception {
        // 16:00 is an hour after now, past the quarter-hour allowance. It brings the future-time
        // toast and saves nothing.
        saveIntakeAt(16, 0);
        assertEquals(fragment.getString(R.string.toast_intake_time_in_future), ShadowToast.getTextOfLatestToast());
        assertTrue(intakesOfToday().isEmpty());

        // 15:10 is ten minutes ahead, within the quarter hour. It is saved with exactly that
        // begin.
        saveIntakeAt(15, 10);
        List<FactorQty> intakes = intakesOfToday();
        assertEquals(1, intakes.size());
        assertEquals(drug.getLocalId(), intakes.get(0).getFactorId());
        assertEquals(today.toDateTimeAtStartOfDay(zone).withHourOfDay(15).withMinuteOfHour(10).getMillis(),
                intakes.get(0).getBegin().getMillis());
    }

    @Test
    public void aBackPressInTheDrugEditorReturnsToTheIntakeEditor() throws Exception {
        View view = fragment.getView();
        // Tapping the drug description opens the drug editor block.
        view.findViewById(R.id.intake_drug_description).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.editDrugFactorBlock).getVisibility());
        // with the name cleared, the dimmed save button takes no tap
        ((EditText) view.findViewById(R.id.drugFactorName)).setText("");
        ShadowToast.reset();
        // A touch in the middle of the save ripple. No toast counts as no reaction to the tap.
        DiaryJobTest.touch(view.findViewById(R.id.saveDrugFactor).findViewById(R.id.ripple), 0.5f);
        assertEquals(0, ShadowToast.shownToastCount());

        // The first isNavigationEnabled call returns true and leaves the intake block visible; a
        // second call then returns false.
        assertTrue(fragment.isNavigationEnabled());
        assertEquals(View.VISIBLE, view.findViewById(R.id.editDrugIntakeBlock).getVisibility());
        assertFalse(fragment.isNavigationEnabled());
    }

    private void saveIntakeAt(int hour, int minute) throws Exception {
        // Toasts are reset, so the latest toast can only come from this save.
        ShadowToast.reset();
        View view = fragment.getView();
        ((NumberPicker) view.findViewById(R.id.timepicker_intake_hours)).setValue(hour);
        ((NumberPicker) view.findViewById(R.id.timepicker_intake_minutes)).setValue(minute);
        view.findViewById(R.id.saveDrugIntake).findViewById(R.id.ripple).performClick();
        // The save is written through the database queue, so the test waits for it before idling
        // the looper.
        DataTestSupport.awaitDatabaseQueue();
        idle();
    }

    private List<FactorQty> intakesOfToday() throws Exception {
        // The cache is cleared, so the children are read from the stored state.
        DataTestSupport.clearQtyCache();
        IntakeFactor intakes = FactorManager.getInstance().getSingleFactorOfType(IntakeFactor.class);
        return intakes.getEntry(today, null).getChildren(null);
    }

    private static void idle() {
        // Advances the main looper by 100 ms and runs the tasks due by then.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }
}
