package com.vallalix.android.m_sense.jobs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallalix.android.m_sense.AppTestSupport;
import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.ui.fragments.FactorPagerAdapter;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Analysis: locked while data are missing, then statistics computed from the entries. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisJobTest {

    @After
    public void stop() {
        AppTestSupport.stopServers();
    }

    @Test
    public void theAnalysisUnlocksWithEnoughEntriesAndShowsWhatTheyGive() throws Exception {
        DataTestSupport.restartApp();
        AppTestSupport.startServers();
        MainActivity main = AppTestSupport.launchMain();
        DateTimeZone zone = MsenseApplication.getAppTimeZone();

        // no entries and no attack frequency given: five windows of the default 30 days are missing
        View screen = openAnalysis(main);
        assertEquals(LocalDate.now(zone).plusDays(150).toString(main.getString(R.string.attack_date_format_long)),
                text(screen, R.id.analysis_startscreen_fstats_unlock_time));
        assertEquals("0", text(screen, R.id.analysis_startscreen_hstats_details_num_migraine_value));
        main.onBackPressed();

        // 48 days of mood and alcohol, two periods and five attacks ten days apart: three with aura
        // (migraine), two with every answer of tension-type headache
        FactorManager manager = FactorManager.getInstance();
        FactorBase mood = (FactorBase) manager.getFactorByGlobalId("mood");
        FactorBase alcohol = (FactorBase) manager.getFactorByGlobalId("alcohol");
        FactorBase period = manager.getPeriod();
        Headache headache = manager.getHeadache();
        LocalDate first = LocalDate.now(zone).minusDays(60);
        for (int d = -7; d <= 40; d++) {
            int daysToAttack = (10 - (d + 10) % 10) % 10;
            save(mood.getEntry(first.plusDays(d), null), daysToAttack >= 1 && daysToAttack <= 3 ? 3 : 8);
            save(alcohol.getEntry(first.plusDays(d), null), daysToAttack == 1 ? 1 : 0);
        }
        for (int d : new int[]{-1, 0, 1, 2, 29, 30, 31, 32}) {
            save(period.getEntry(first.plusDays(d), null), 1);
        }
        for (int i = 0; i < 5; i++) {
            LocalDate day = first.plusDays(10 * i);
            FactorQty attack = headache.createUnclassifiedQuantity();
            attack.setInterval(day.toDateTime(new LocalTime(9, 0), zone), day.toDateTime(new LocalTime(15, 0), zone));
            attack.save();
            if (i % 2 == 0) {
                save(headache.getOrCreateQuantity(attack, headache.getMigraineAura()), 1);
            } else {
                save(headache.getOrCreateQuantity(attack, headache.getPainIntensity()), 2);
                for (ModelEntry answer : headache.getAllFactors().subList(1, 10)) {
                    save(headache.getOrCreateQuantity(attack, answer), 0);
                }
            }
        }

        // the unlock state is kept for the day; the next start of the app reads the entries again
        DataTestSupport.restartApp();
        main = (MainActivity) AppTestSupport.launch();
        screen = openAnalysis(main);
        assertEquals("0", text(screen, R.id.analysis_startscreen_unlocked_fstats_unlocked_factors_weather));
        assertEquals("1", text(screen, R.id.analysis_startscreen_unlocked_fstats_unlocked_factors_mandatory));
        assertEquals("1", text(screen, R.id.analysis_startscreen_unlocked_fstats_unlocked_factors_other));
        assertEquals("3", text(screen, R.id.analysis_startscreen_hstats_details_num_migraine_value));
        assertEquals("2", text(screen, R.id.analysis_startscreen_hstats_details_num_tth_value));

        // mood: normal days (8) against the three days before an attack (3)
        screen.findViewById(R.id.analysis_startscreen_fstats_block).performClick();
        AppTestSupport.idle();
        View page = showFactor(screen, mood);
        assertTrue(drawn(page.findViewById(R.id.analysis_fstats_barplot)).containsAll(Arrays.asList("Gut (+1.2)", "Schlecht (-0.8)")));
        // the plot marks the attack day with a circle that shows
        assertTrue(Color.alpha(drawing(page.findViewById(R.id.analysis_fstats_plot)).getDrawnCircle(0).paint.getColor()) > 0);
        // alcohol on the day before each attack: once in the three days before, never on normal days
        page = showFactor(screen, alcohol);
        assertTrue(drawn(page.findViewById(R.id.analysis_fstats_barplot)).containsAll(Arrays.asList("0.0 pro Woche", "2.3 pro Woche")));
        // two periods of four days, 30 days apart; two of five attacks began within two days of one
        page = showFactor(screen, period);
        assertEquals(Arrays.asList("40%"), drawn(page.findViewById(R.id.analysis_fstats_period_percentage_headaches_around_period_text)));
        assertEquals(Arrays.asList("4.0 Tage"), drawn(page.findViewById(R.id.analysis_fstats_period_avg_period_duration_text)));
        assertEquals(Arrays.asList("30 Tage"), drawn(page.findViewById(R.id.analysis_fstats_period_avg_cycle_duration_text)));
        main.onBackPressed();

        screen.findViewById(R.id.analysis_startscreen_hstats_block).performClick();
        AppTestSupport.idle();
        assertEquals("5", text(screen, R.id.analysis_hstats_num_attacks_bubble_value));
        assertEquals("60%", text(screen, R.id.analysis_hstats_header_value_headache_migraine));
        assertEquals("40%", text(screen, R.id.analysis_hstats_header_value_headache_tth));
    }

    private View openAnalysis(MainActivity main) throws Exception {
        AppTestSupport.openDrawerItem(main, R.id.draweritem_analysis);
        return main.findViewById(R.id.subfragmentContainer);
    }

    /** Taps the factor's tab and returns its statistics page. */
    private View showFactor(View screen, FactorBase factor) throws Exception {
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.factor_analysis_tablayout);
        ViewGroup bar = (ViewGroup) tabs.getParent();
        ViewPager pager = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            pager = bar.getChildAt(i) instanceof ViewPager ? (ViewPager) bar.getChildAt(i) : pager;
        }
        FactorPagerAdapter pages = (FactorPagerAdapter) pager.getAdapter();
        tabs.getTabAt(pages.indexOfFactor(factor)).select();
        AppTestSupport.idle();
        return pages.getFragmentAt(pager, pages.indexOfFactor(factor)).getView();
    }

    private static void save(FactorQty entry, double value) {
        entry.setValue(value);
        entry.save();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts a view draws itself (the plots draw theirs on the canvas). */
    private static List<String> drawn(View view) {
        ShadowCanvas shadow = drawing(view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /** What the view draws on a canvas of its size. */
    private static ShadowCanvas drawing(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }
}
