/*
 * Robolectric tests that the app's custom views build under the app theme. One test inflates app
 * layouts and creates other views directly, and walks each resulting tree to record the concrete
 * view classes. It then checks that a fixed list of expected classes was recorded. A second test
 * checks that the overview box gives its title the colour set by an attribute.
 */
package com.vallalix.android.m_sense.ui.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallalix.android.m_sense.ui.drawable.AnalysisPeriodCircle;
import com.vallalix.android.m_sense.ui.drawable.DottedLine;
import com.vallalix.android.m_sense.ui.picker.DatePicker;
import com.vallalix.android.m_sense.ui.picker.MsenseNumberPicker;
import com.vallalix.android.m_sense.ui.selector.MsenseButtonGrass;
import com.vallalix.android.m_sense.ui.selector.MsenseButtonWhite;
import com.vallalix.android.m_sense.ui.selector.MsenseMultiSelector;
import com.vallalix.android.m_sense.ui.selector.MsenseSelector;
import com.vallalix.android.m_sense.ui.selector.MsenseSwitchSelector;
import com.vallalix.android.m_sense.ui.selector.MsenseYesNoSelector;
import com.vallalix.android.m_sense.ui.views.analysis.AnalysisStartscreenOverviewBox;
import com.vallalix.android.m_sense.ui.views.calendar.CalendarHeader;
import com.vallalix.android.m_sense.ui.views.calendar.CalendarHeaderLight;
import com.vallalix.android.m_sense.ui.views.calendar.CalendarView;
import com.vallalix.android.m_sense.ui.views.imageview.AnalysisBarPlot;
import com.vallalix.android.m_sense.ui.views.imageview.AnalysisPlot;
import com.vallalix.android.m_sense.ui.views.imageview.AnalysisXlabelBar;
import com.vallalix.android.m_sense.ui.views.imageview.ArcCircle;
import com.vallalix.android.m_sense.ui.views.imageview.BalloonPlot;
import com.vallalix.android.m_sense.ui.views.imageview.BarPlot;
import com.vallalix.android.m_sense.ui.views.imageview.Bubble;
import com.vallalix.android.m_sense.ui.views.imageview.ComparisonBarPlot;
import com.vallalix.android.m_sense.ui.views.imageview.MonthlyHeadachesChart;
import com.vallalix.android.m_sense.ui.views.imageview.OrientedPieChart;
import com.vallalix.android.m_sense.ui.views.imageview.ProgressCircle;
import com.vallalix.android.m_sense.ui.views.startscreen.DayView;
import com.vallalix.android.m_sense.ui.views.textfield.SelectedDayFlatView;
import com.vallalix.android.m_sense.ui.views.textfield.SelectedDayView;
import com.vallalix.android.m_sense.ui.views.wheel.VisorSelectionView;
import com.vallalix.android.m_sense.util.FixedTextView;
import com.vallalix.android.msense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Each custom view inflates with the app's own resources, from an app layout where one uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomViewsInflateTest {
    /**
     * Wrapping the application in AppTheme lets themed attributes resolve while views are inflated
     * or constructed; both tests build every view with this context.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    /**
     * JUnit makes a new instance for each test, so this set starts empty per test; as a set it
     * ignores a class seen twice.
     */
    private final Set<Class<?>> found = new HashSet<>();

    /**
     * Depth-first walk that records each view's exact runtime class, so a subclass of a listed
     * view would not count as that view; e.g. a LinearLayout holding a CalendarView adds both
     * classes.
     */
    private void collect(View view) {
        found.add(view.getClass());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void everyCustomViewInflates() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Any custom view whose constructor throws while one of these is inflated makes the test
        // fail with that exception before the final check.
        int[] layouts = {R.layout.header, R.layout.fragment_calendar, R.layout.fragment_diary, R.layout.startscreen_locked,
                R.layout.analysis_headache_statistics, R.layout.analysis_factor_statistics,
                R.layout.analysis_factor_statistics_period, R.layout.analysis_startscreen_locked,
                R.layout.pdf_report_month_summary, R.layout.factorinput_bottom_navigation_twobuttons,
                R.layout.factorinput_drug, R.layout.factorinput_headache_epiphenomena_inputcontrol,
                R.layout.headaches_container};
        for (int layout : layouts) {
            // With a null parent, inflate returns the layout's root view itself, which collect
            // then walks.
            collect(inflater.inflate(layout, null));
        }
        // made in code: the start screen's days and the settings' switch lists
        collect(new DayView(context, null));
        // populate receives an empty list and a zero-length array, with the other arguments null,
        // before the selector's tree is walked.
        MsenseSwitchSelector switches = new MsenseSwitchSelector(context);
        switches.populate(null, "Wetter", new ArrayList<>(), new boolean[0], null);
        collect(switches);
        // no layout of the app uses these, so each gets a one-element layout of its own
        collect(new CalendarHeaderLight(context, Robolectric.buildAttributeSet().build()));
        // Attribute values are given as strings and resolved as they would be from XML, so "%.1f"
        // is read as text and "4dp" as a dimension.
        collect(new AnalysisBarPlot(context, Robolectric.buildAttributeSet().addAttribute(R.attr.labelFormat, "%.1f").build()));
        collect(new ArcCircle(context, Robolectric.buildAttributeSet().addAttribute(R.attr.arcWidth, "4dp").build()));
        collect(new WrapContentListView(context, Robolectric.buildAttributeSet().build()));
        collect(new DottedLine(context, Robolectric.buildAttributeSet().addAttribute(R.attr.vertical, "false").build()));
        collect(new FixedTextView(context, Robolectric.buildAttributeSet().addAttribute(R.attr.fixed, "true").build()));

        // The expected classes; every one must show up in found, whether through a layout or
        // through direct construction above.
        Class<?>[] views = {CalendarHeader.class, CalendarView.class, SelectedDayView.class, SelectedDayFlatView.class,
                VisorSelectionView.class, ProgressCircle.class, BalloonPlot.class, BarPlot.class, OrientedPieChart.class,
                AnalysisPlot.class, AnalysisXlabelBar.class, ComparisonBarPlot.class, Bubble.class,
                AnalysisPeriodCircle.class, AnalysisStartscreenOverviewBox.class, MonthlyHeadachesChart.class,
                MsenseButtonGrass.class, MsenseButtonWhite.class, MsenseSelector.class, MsenseYesNoSelector.class,
                MsenseNumberPicker.class, MsenseMultiSelector.class, DatePicker.class, DayView.class,
                MsenseSwitchSelector.class, CalendarHeaderLight.class, AnalysisBarPlot.class, ArcCircle.class,
                WrapContentListView.class, DottedLine.class, FixedTextView.class};
        // Expected minus found: if DottedLine were never seen, missing would be
        // {DottedLine.class}.
        Set<Class<?>> missing = new HashSet<>();
        Collections.addAll(missing, views);
        missing.removeAll(found);
        // Comparing against the empty set makes a failure list the absent classes; extra classes
        // in found are ignored.
        assertEquals(Collections.emptySet(), missing);
    }

    @Test
    public void theOverviewBoxShowsItsTitleInTheGivenColour() {
        // The box receives an icon, a title and a title colour as XML-style attribute strings.
        AnalysisStartscreenOverviewBox box = new AnalysisStartscreenOverviewBox(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.boxIcon, "@drawable/pencil").addAttribute(R.attr.titleText, "Titel")
                .addAttribute(R.attr.titleColor, "#ff0000").build());
        // "#ff0000" has no alpha digits, so it parses as opaque 0xFFFF0000, which equals
        // Color.RED; the title TextView is looked up by id inside the box.
        assertEquals(Color.RED, ((TextView) box.findViewById(R.id.analysis_start_box_title)).getCurrentTextColor());
    }
}
