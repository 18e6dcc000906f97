/*
 * Adds a FactorChart to the factor input layout and keeps it on the selected day. onCreateView
 * builds the chart from the chart, axis, mean and day-value image views after the base layout is
 * inflated. onAttackChanged moves the chart to getDay() and redraws it. isSameDay counts any day
 * from seven days before to three days after the current day as the same page.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.ui.drawable.FactorChart;
import com.vallalix.android.m_sense.util.ColorUtils;
import com.vallalix.android.m_sense.util.DensityUtil;
import com.vallalix.android.msense.R;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Base class to provide FactorLine / Graph functionality to child classes.
 */
public abstract class GraphInputFragment extends FactorInputBaseFragment {

    private final static String TAG = GraphInputFragment.class.getSimpleName();

    // view components
    protected ImageView factorDayValueView;
    protected FactorChart graphDrawable;
    protected View graphRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        graphRootView = super.onCreateView(inflater, container, savedInstanceState);

        ImageView chartView = (ImageView) graphRootView.findViewById(R.id.chart);
        ImageView xAxisView = (ImageView) graphRootView.findViewById(R.id.xAxis);
        ImageView yAxisView = (ImageView) graphRootView.findViewById(R.id.yAxis);
        ImageView chartMeanView = (ImageView) graphRootView.findViewById(R.id.chartMean);
        factorDayValueView = (ImageView) graphRootView.findViewById(R.id.factorDayValue);

        // Prepare graph
        int minY = 0;
        // The chart's value range is fixed at 0 to 30 for every factor.
        int maxY = 30;
        final int graphHeight = DensityUtil.scale(getContext(), getResources().getDimensionPixelSize(R.dimen.factorinput_graph_value_bar_height));

        // position the graph to provide a full week after the day
        int xTicks = Days.daysBetween(getDay(), LocalDate.now(MsenseApplication.getAppTimeZone())).getDays() + 7;

        // xTicks spans from the shown day to today plus seven more days. A day three days ago
        // gives 3 + 7 = 10. getDay() must already be set when the view is created.
        graphDrawable = new FactorChart(getContext(), chartView, xAxisView, yAxisView, chartMeanView, factorDayValueView, minY, maxY, graphHeight, (FactorBase) getFactor(), LocalDate.now(MsenseApplication.getAppTimeZone()), 11, 7, xTicks);
        graphDrawable.setHighlight(getFactor().getColor2());

        return graphRootView;
    }

    /**
     * Both ends are inclusive. For a current day of the 10th, days from the 3rd to the 13th count
     * as the same day and the 14th does not.
     */
    @Override
    protected boolean isSameDay(LocalDate newDay) {
        LocalDate startDay = getDay().minusDays(7);
        LocalDate endDay = getDay().plusDays(3);

        return newDay.compareTo(startDay) >=0 && newDay.compareTo(endDay)<=0;
    }

    @Override
    protected int getBannerLayoutId() {
        return R.layout.factorinput_graph_banner;
    }

    @Override
    protected View getFragmentView() {
        return graphRootView;
    }

    @Override
    public void reloadData() {
        super.reloadData();

        // tint the day value bar with the factor color
        if (getFactor() != null) {
            final int baseColor = getFactor().getColor2();

            if (factorDayValueView != null) {
                // The day-value bar uses the factor colour, lightened by 0.7 and given 0.7 alpha,
                // so it shows up behind the graph.
                factorDayValueView.setBackgroundColor(ColorUtils.withAlpha(ColorUtils.lighten(baseColor, 0.7), 0.7));
            }
        }
    }

    /**
     * Update highlights on day change
     */
    @Override
    protected void onAttackChanged() {
        // The null check covers calls made before onCreateView has created the chart.
        if (graphDrawable != null) {
            graphDrawable.setDate(getDay());
            graphDrawable.refreshAll();
        }
    }

    @Override
    public void onDataReset() {
        // do nothing here
    }
}
