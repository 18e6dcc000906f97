/*
 * Specializes the factor statistics page for the period factor. The onset plot becomes a cycle
 * circle, and the bar comparison becomes three bubbles: average period length, average cycle
 * length, and the share of entries counted at day offsets -2 to 2. One EpisodeTracker, built in
 * onCreate from all entries, feeds the circle and all three bubbles, and is queried again on every
 * update, so group changes reuse it. The unlock overlay is always hidden.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.stat.EpisodeTracker;
import com.vallalix.android.m_sense.ui.drawable.AnalysisPeriodCircle;
import com.vallalix.android.m_sense.ui.views.imageview.Bubble;
import com.vallalix.android.m_sense.util.ColorUtils;
import com.vallalix.android.msense.R;

import java.util.Map;

public class PeriodStatisticsFragment extends FactorStatisticsFragment {

    private EpisodeTracker periodStats;
    private TextView aroundPeriodTitle;
    private TextView periodDurationTitle;
    private TextView cycleDurationTitle;
    private Bubble periodDurationBubble;
    private Bubble cycleDurationBubble;
    private Bubble aroundPeriodBubble;


    public static PeriodStatisticsFragment newInstance3(FactorBase factor, Headache.Group group) {
        PeriodStatisticsFragment fragment = new PeriodStatisticsFragment();
        Bundle args = PeriodStatisticsFragment.createArguments(factor, group);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tracker is built before onCreateView, so it exists when onViewCreated runs the first
        // update.
        periodStats = new EpisodeTracker(HealthDataStore.getInstance().getEntriesById());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        aroundPeriodTitle = (TextView) rootView.findViewById(R.id.analysis_fstats_period_title_percentage_headaches_around_period);
        periodDurationTitle = (TextView) rootView.findViewById(R.id.analysis_fstats_period_title_avg_period_duration);
        cycleDurationTitle = (TextView) rootView.findViewById(R.id.analysis_fstats_period_title_avg_cycle_duration);
        periodDurationBubble = (Bubble) rootView.findViewById(R.id.analysis_fstats_period_avg_period_duration_text);
        cycleDurationBubble = (Bubble) rootView.findViewById(R.id.analysis_fstats_period_avg_cycle_duration_text);
        aroundPeriodBubble = (Bubble) rootView.findViewById(R.id.analysis_fstats_period_percentage_headaches_around_period_text);

        // All three bubbles share the factor color lightened by 0.3.
        int color = ColorUtils.lighten(getFactor().getColor2(), 0.3);
        periodDurationBubble.setFillColor(color);
        cycleDurationBubble.setFillColor(color);
        aroundPeriodBubble.setFillColor(color);

        return rootView;
    }

    @Override
    protected void updateViews() {
        // Repeats the parent's guard, because the line after super.updateViews would otherwise run
        // on a missing factor or view.
        if (getFactor() == null || getView() == null) {
            return;
        }
        super.updateViews();
        String filterDependentSuffix = " und";
        // Overwrites the header text the parent has just set.
        filterLine1.setText(getFactor().getName() + filterDependentSuffix);

    }

    @Override
    protected void updatePlot() {
        // No FactorMatrix is built here; the circle takes its counts straight from the tracker.
        updateCircle();
        updateBarPlot();
    }

    protected void updateCircle() {
        if (getFactor() instanceof FactorBase && !getFactor().isLocalOnly()) {
            AnalysisPeriodCircle circle = (AnalysisPeriodCircle) rootView.findViewById(R.id.analysis_fstats_plot);
            circle.setData(periodStats.countEntriesByDay(group));
            circle.setLegendText("Beginn " + group.getLabel(getContext()));
        }
    }

    @Override
    protected void updateEstimate() {
        overlayView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void updateBarPlot() {

        // The around-period title is always pluralized for the fixed quantity 2, the width of the
        // window counted below. The other two titles use the number of valid intervals.
        String tk8 = getResources().getQuantityString(R.plurals.analysis_fstats_period_title_percentage_headaches_around_period, 2, 2);
        String tk5 = getResources().getQuantityString(R.plurals.analysis_fstats_period_title_avg_period_duration, periodStats.countValidAfter(), periodStats.countValidAfter());
        String tk6 = getResources().getQuantityString(R.plurals.analysis_fstats_period_title_avg_cycle_duration, periodStats.countValidBetween(), periodStats.countValidBetween());

        aroundPeriodTitle.setText(tk8);
        periodDurationTitle.setText(tk5);
        cycleDurationTitle.setText(tk6);

        // Period Duration
        Float periodDurationEntry = periodStats.averageDaysAfter();
        Float cycleDurationEntry = periodStats.averageDaysBetween();
        // A NaN average shows "-"; otherwise period length gets one decimal and cycle length none.
        periodDurationBubble.setText(periodDurationEntry.isNaN() ? "-" : String.format("%.1f Tage", periodDurationEntry));

        cycleDurationBubble.setText(cycleDurationEntry.isNaN() ? "-" : String.format("%.0f Tage", cycleDurationEntry));

        int total = 0;
        int near = 0;
        Map<Integer, Integer> days = periodStats.countEntriesByDay(group);
        for (Integer day : days.keySet()) {
            Integer absoluteValue = days.get(day);
            // Counts entries whose day offset lies within two days either side of zero. For
            // example, counts {-1: 3, 0: 1, 5: 4} give near 4 and total 8, shown as "50%". With no
            // entries the bubble shows "-" instead of dividing by zero.
            if (-2 <= day && day <= 2) {
                near += absoluteValue;
            }
            total += absoluteValue;
        }
        String value = total == 0 ? "-" : String.format("%.0f%%", 100f * near/total);
        aroundPeriodBubble.setText(value);
    }


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.analysis_factor_statistics_period, container, false);
    }

}
