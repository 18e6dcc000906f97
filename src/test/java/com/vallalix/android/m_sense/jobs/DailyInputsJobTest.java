package com.vallalix.android.m_sense.jobs;

import static com.vallalix.android.m_sense.jobs.DiaryJobTest.open;
import static com.vallalix.android.m_sense.jobs.DiaryJobTest.page;
import static com.vallalix.android.m_sense.jobs.DiaryJobTest.row;
import static com.vallalix.android.m_sense.jobs.DiaryJobTest.showDiary;
import static com.vallalix.android.m_sense.jobs.DiaryJobTest.touch;
import static com.vallalix.android.m_sense.jobs.DiaryJobTest.valueText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.vallalix.android.m_sense.AppTestSupport;
import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.msense.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Job 2: the daily inputs. Each kind of input is entered on its page of the input pager opened
 * from the diary, is shown on the diary and is still there after the app restarts; a drug saved
 * without a name is refused with the app's message.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyInputsJobTest {

    /**
     * Runs even when the test fails, so the servers started inside the test never outlive it.
     */
    @After
    public void stop() {
        AppTestSupport.stopServers();
    }

    @Test
    public void eachInputIsSavedShownOnTheDiaryAndKeptOverARestart() throws Exception {
        // the device's media player: the PMR recording lasts ten minutes
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        MsenseApplication app = DataTestSupport.restartApp();
        AppTestSupport.startServers();
        MainActivity main = AppTestSupport.launchMain();
        showDiary(main);

        // sleep from the start picker's 23:00 to 06:30: the end picker turned to its 26th quarter hour
        ViewPager pager = open(main, "sleep");
        View page = page(pager);
        // From the start picker's 23:00 to 06:30 is 7 h 30 min, the sleep value expected on the
        // diary below.
        turn((NumberPicker) page.findViewById(R.id.sleep_timepicker_end), 26);
        // mood and stress: the sliders let go at their tops
        page = next(pager, page);
        // A fraction of 1 puts the finger on the slider's right edge, its top, which gives the
        // highest mood and the "10 / 10" stress expected below.
        touch(page.findViewById(R.id.scaleSeekBar), 1f);
        page = next(pager, page);
        touch(page.findViewById(R.id.scaleSeekBar), 1f);
        // alcohol: yes
        page = next(pager, page);
        ((ViewGroup) page.findViewById(R.id.yes_no_selector)).getChildAt(0).performClick();
        // drinks: three glasses
        page = next(pager, page);
        // Each tap on the plus counter adds one glass, so three taps give the diary's "3".
        for (int i = 0; i < 3; i++) {
            touch(page.findViewById(R.id.counterPlus), 0.5f);
        }
        // a note
        page = next(pager, page);
        ((EditText) page.findViewById(R.id.noteText)).setText("Viel Kaffee");
        // The saved note must show on the page itself before moving on; the diary then counts it
        // as one note.
        click(page.findViewById(R.id.saveNote));
        assertTrue(AppTestSupport.texts(page).contains("Viel Kaffee"));

        // medication: a new drug, first saved without a name
        page = next(pager, page);
        // The drug editor opens in the activity's sub-fragment container rather than on the pager
        // page, so its views are looked up from main.
        click(page.findViewById(R.id.newDrugButton));
        View drug = main.findViewById(R.id.subFragmentContainer);
        click(drug.findViewById(R.id.saveDrugFactor));
        assertEquals(app.getString(R.string.medication_drug_name_empty_warnig), ShadowToast.getTextOfLatestToast());
        // The toast alone does not prove the save was refused; the edit block must also still be
        // on screen.
        assertTrue(drug.findViewById(R.id.editDrugFactorBlock).isShown());
        // with a name it is saved and its intake editor follows, set to now
        ((EditText) drug.findViewById(R.id.drugFactorName)).setText("Aspirin");
        click(drug.findViewById(R.id.saveDrugFactor));
        assertTrue(drug.findViewById(R.id.editDrugIntakeBlock).isShown());
        // The time is read back from the pickers instead of the clock, so a minute turning over in
        // between cannot break the check; hour 7 and minute 5 give "07:05".
        String intakeTime = String.format("%02d:%02d", ((NumberPicker) drug.findViewById(R.id.timepicker_intake_hours)).getValue(),
                ((NumberPicker) drug.findViewById(R.id.timepicker_intake_minutes)).getValue());
        click(drug.findViewById(R.id.saveDrugIntake));
        assertIntakeListed(page, intakeTime);

        // period: yes
        page = next(pager, page);
        ((ViewGroup) page.findViewById(R.id.yes_no_selector)).getChildAt(0).performClick();
        // PMR: the session played for five minutes, then stopped
        page = next(pager, page);
        // The first session is played, and five minutes of main looper time run it, so the diary
        // records 5 min of the ten-minute recording.
        View session = ((ViewGroup) page.findViewById(R.id.pmrList)).getChildAt(0);
        session.performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        session.findViewById(R.id.stopControl).performClick();
        // the last page's arrow leads back to the diary
        page.findViewById(R.id.factorinput_next_button).performClick();
        // Lets the diary bind the new entries before its rows are read.
        AppTestSupport.idle();

        // Kept in insertion order so the rows are checked in page order and the first failing
        // factor is reported first.
        Map<String, String> shown = new LinkedHashMap<>();
        shown.put("sleep", "7h 30min");
        shown.put("mood", "Sehr gut");
        shown.put("stress", "10 / 10");
        shown.put("alcohol", "Ja");
        shown.put("day_liquid_intake", "3");
        shown.put("notes", "1");
        shown.put("day_medication", "1 Einnahme");
        shown.put("period", "Ja");
        shown.put("day_pmr", "5 min");
        assertDiaryShows(main, shown);

        // after a restart the diary shows the same, and the medication page the drug and its intake
        DataTestSupport.restartApp();
        // The same map is checked again, so after the restart these values can only come from
        // stored data.
        main = (MainActivity) AppTestSupport.launch();
        showDiary(main);
        assertDiaryShows(main, shown);
        // The medication page is opened anew; the page from before the restart belongs to the old
        // activity.
        assertIntakeListed(page(open(main, "day_medication")), intakeTime);
    }

    private static void assertDiaryShows(MainActivity main, Map<String, String> shown) {
        for (Map.Entry<String, String> entry : shown.entrySet()) {
            assertEquals(entry.getKey(), entry.getValue(), valueText(row(main, entry.getKey())));
        }
        // The info bar's first text must be the "complete" message, so every mandatory factor got
        // its entry.
        assertEquals(main.getString(R.string.diary_info_toolbar_factor_input_complete),
                AppTestSupport.texts(main.findViewById(R.id.diaryInfoToolbar)).get(0));
    }

    private static void assertIntakeListed(View medicationPage, String time) {
        List<String> texts = AppTestSupport.texts(medicationPage.findViewById(R.id.drugList));
        int drug = texts.indexOf("Aspirin");
        // The intake time must be the text that directly follows the drug name in the list's
        // layout order; the message shows the whole list on failure.
        assertTrue(texts.toString(), drug >= 0 && texts.get(drug + 1).equals(time));
    }

    /** The page's next arrow; returns the page it leads to. */
    private static View next(ViewPager pager, View page) throws Exception {
        // Settles pending work first, so the current item read is the page actually on screen.
        AppTestSupport.idle();
        int from = pager.getCurrentItem();
        page.findViewById(R.id.factorinput_next_button).performClick();
        // The arrow must move exactly one page on; a page that refuses to move on fails here.
        assertEquals(from + 1, pager.getCurrentItem());
        return page(pager);
    }

    /** The app's buttons take their clicks on their inner view. */
    private static void click(View button) throws Exception {
        // The click goes to the inner ripple view, and idling then runs what the click posted.
        button.findViewById(R.id.ripple).performClick();
        AppTestSupport.idle();
    }

    /** Turns the picker to the value; the picker reports the change once it has settled. */
    private static void turn(NumberPicker picker, int value) throws Exception {
        int old = picker.getValue();
        // NumberPicker.setValue does not call the change listener, so the listener is read from
        // its private field and called by hand with the old and new values.
        picker.setValue(value);
        NumberPicker.OnValueChangeListener listener = ReflectionHelpers.getField(picker, "mOnValueChangeListener");
        listener.onValueChange(picker, old, value);
        AppTestSupport.idle();
    }
}
