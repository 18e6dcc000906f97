package com.vallalix.android.m_sense.jobs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.vallalix.android.m_sense.AppTestSupport;
import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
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
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalysisJobTest {

    @After
    public void stop() {
        AppTestSupport.stopServers();
    }

    private View openAnalysis(MainActivity main) throws Exception {
        ((NavigationView) main.findViewById(R.id.drawerNavigationView)).getMenu().performIdentifierAction(R.id.draweritem_analysis, 0);
        AppTestSupport.idle();
        return main.findViewById(R.id.subfragmentContainer);
    }

    static List<String> drawn(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    private void save(FactorQty qty, double value) {
        qty.setValue(value);
        qty.save();
    }

    @Test
    public void analysis() throws Exception {
        DataTestSupport.restartApp();
        AppTestSupport.startServers();
        MainActivity main = AppTestSupport.launchMain();
        View v = openAnalysis(main);
        System.out.println("LOCKED " + AppTestSupport.texts(v));
        main.onBackPressed();
        AppTestSupport.idle();

        DateTimeZone zone = MsenseApplication.getAppTimeZone();
        FactorManager manager = FactorManager.getInstance();
        FactorBase mood = (FactorBase) manager.getFactorByGlobalId("mood");
        FactorBase period = (FactorBase) manager.getPeriod();
        Headache headache = manager.getHeadache();
        LocalDate first = LocalDate.now(zone).minusDays(60);
        for (int d = -7; d <= 40; d++) {
            save(mood.getEntry(first.plusDays(d), null), (d + 10) % 10 >= 7 ? 3 : 8);
        }
        for (int d : new int[]{-1, 0, 1, 2, 29, 30, 31, 32}) {
            save(period.getEntry(first.plusDays(d), null), 1);
        }
        for (int i = 0; i < 5; i++) {
            FactorQty attack = headache.createUnclassifiedQuantity();
            LocalDate day = first.plusDays(10 * i);
            attack.setInterval(day.toDateTime(new LocalTime(9, 0), zone), day.toDateTime(new LocalTime(15, 0), zone));
            attack.save();
            if (i % 2 == 0) {
                save(headache.getOrCreateQuantity(attack, headache.getMigraineAura()), 1);
            } else {
                save(headache.getOrCreateQuantity(attack, headache.getPainIntensity()), 2);
                for (com.vallalix.android.m_sense.data.model.factor.ModelEntry answer : headache.getAllFactors().subList(1, 10)) {
                    save(headache.getOrCreateQuantity(attack, answer), 0);
                }
            }
        }
        AppTestSupport.idle();
        DataTestSupport.restartApp();
        main = (MainActivity) AppTestSupport.launch();
        v = openAnalysis(main);
        System.out.println("UNLOCKED " + AppTestSupport.texts(v));
        v.findViewById(R.id.analysis_startscreen_fstats_block).performClick();
        AppTestSupport.idle();
        System.out.println("FSTATS " + AppTestSupport.texts(v));
        ViewPager pager = findPager(v);
        System.out.println("PAGER " + pager + " " + pager.getAdapter().getCount() + " cur " + pager.getCurrentItem());
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            AppTestSupport.idle();
            System.out.println("PAGE " + i + " " + AppTestSupport.texts(v));
            System.out.println("DRAWN " + i + " " + drawn(v));
        }
        main.onBackPressed();
        AppTestSupport.idle();
        System.out.println("BACK " + AppTestSupport.texts(v));
        v.findViewById(R.id.analysis_startscreen_hstats_block).performClick();
        AppTestSupport.idle();
        System.out.println("HSTATS " + AppTestSupport.texts(v));
        System.out.println("HDRAWN " + drawn(v));
    }

    private ViewPager findPager(View v) {
        if (v instanceof ViewPager) return (ViewPager) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewPager p = findPager(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }
}
